<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#assign code = regionCode!"">
<#assign region = env.getRegion(code)!>
<@l.page title="Inspection overview">
<p>Region: ${(region.name)!code} (${code})</p>
<form action="${base}/inspect/index" method="get">
<label>Region <select name="region"><@l.regionOptions regions=l.regionList(code) selected=code empty=false/></select></label>
<button type="submit">Show</button>
</form>
<h2>Statistics</h2>
<ul>
<li><a href="${base}/inspect/usual/index?region=${code?url}">Daily inspections</a></li>
<li><a href="${base}/inspect/special/index?region=${code?url}">Special inspections</a></li>
<li><a href="${base}/inspect/auto/index?region=${code?url}">Automatic inspections</a></li>
</ul>
<h2>Inspections</h2>
<ul>
<li><a href="${base}/inspect/search?region=${code?url}">Inspection list</a></li>
<li><a href="${base}/inspect/list?page=0&amp;size=10">Inspection table</a></li>
<li><a href="${base}/inspect/timeline?regionCode=${code?url}">Timeline of this month (JSON)</a></li>
<li><a href="${base}/inspect/point/list?interval=week&amp;region=${code?url}">Projects inspected this week</a></li>
<li><a href="${base}/inspect/point/list?interval=month&amp;region=${code?url}">Projects inspected this month</a></li>
<li><a href="${base}/inspect/point/table">Points table</a></li>
<li><a href="${base}/inspect/point/illegal">Illegal points table</a></li>
<li><a href="${base}/inspect/gps/tracks">Recent GPS positions (JSON)</a></li>
<li><a href="${base}/inspect/insertInspect?region=${code?url}">Record an inspection</a></li>
</ul>
<h2>Plans</h2>
<ul>
<li><a href="${base}/plan/index?region=${code?url}">Plans of this and next week</a></li>
<li><a href="${base}/plan/search?region=${code?url}">Plan list</a></li>
<li><a href="${base}/plan/chart">Chart</a></li>
</ul>
</@l.page>
