<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#assign unitCode = (env.getCurRegion().code)!"">
<@l.page title="Month plan">
<#-- /plan/ajax/save builds the plan from the JSON in data (InspectPlan properties; dates yyyy-MM-dd). -->
<form action="${base}/plan/ajax/save" method="post">
<label>Plan (JSON)<br>
<textarea name="data" rows="8" cols="80" required>{"unit":"${unitCode?json_string}","year":${.now?string("yyyy")},"month":${.now?string("M")},"week":1,"frequency":1,"type":0,"startTime":"${.now?string("yyyy-MM-dd")}","endTime":"${.now?string("yyyy-MM-dd")}","area":"","description":""}</textarea></label>
<button type="submit">Create</button>
</form>
<p><a href="${base}/plan/month">Month plans</a></p>
</@l.page>
