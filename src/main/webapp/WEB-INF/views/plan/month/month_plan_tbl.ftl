<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#assign unitCode = (env.getCurRegion().code)!"">
<@l.page title="Month plans of a unit">
<#-- /plan/query/plan/{page}/{size} reads year, month, unit and type from the plan JSON in data. -->
<form action="${base}/plan/query/plan/0/10" method="get">
<label>Plan (JSON: year, month, unit, type)<br>
<textarea name="data" rows="4" cols="60" required>{"year":${.now?string("yyyy")},"month":${.now?string("M")},"unit":"${unitCode?json_string}","type":0}</textarea></label>
<button type="submit">Query</button>
</form>
<p><a href="${base}/plan/month/detail">New month plan</a></p>
</@l.page>
