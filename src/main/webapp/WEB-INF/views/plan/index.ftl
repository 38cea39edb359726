<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#assign code = regionCode!"">
<@l.page title="Plans">
<form action="${base}/plan/index" method="get">
<label>Unit <select name="region"><@l.regionOptions regions=regions![] selected=code/></select></label>
<button type="submit">Show</button>
</form>
<h2>This ${env.getPro("plan.view.interval")!"week"}</h2>
<@parts.planTable plans=thisWeek![] regions=regions![] selected=id!""/>
<h2>Next ${env.getPro("plan.view.interval")!"week"}</h2>
<@parts.planTable plans=nextWeek![] regions=regions![] selected=id!""/>
<p><a href="${base}/plan/list/0/10">All plans, and a new plan</a> | <a href="${base}/plan/search">Search plans</a> | <a href="${base}/plan/ajax/p?region=${code?url}">This week's plans of the unit (JSON)</a></p>
</@l.page>
