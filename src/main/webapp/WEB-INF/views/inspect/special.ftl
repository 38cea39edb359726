<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#assign code = regionCode!"">
<@l.page title="Special inspections">
<form action="${base}/inspect/special/index" method="get">
<label>Region <select name="region"><@l.regionOptions regions=l.regionList(code) selected=code empty=false/></select></label>
<label>Year <input type="number" name="year" value="${year!""}"></label>
<label>Month <input type="number" name="month" min="1" max="12" value="${(month?c)!""}"></label>
<button type="submit">Show</button>
</form>
<p>Region ${code}, ${year!""}-${(month?c)!""}</p>
<table border="1">
<thead>
<tr><th>Region</th><th>Code</th><th>Inspections</th><th>Track length</th><th>New projects</th><th>Proportion</th><th>Inspectors</th></tr>
</thead>
<tbody>
<#list content![] as row>
<tr>
<td>${row.name!""}</td>
<td>${row.code!""}</td>
<td>${(row.count?c)!""}</td>
<td>${(row.length?string("0.##"))!""}</td>
<td>${(row.totalProject?c)!""}</td>
<td>${(row.poportion?string("0.####"))!""}</td>
<td>${(row.operatorCount?c)!""}</td>
</tr>
<#else>
<tr><td colspan="7">No data</td></tr>
</#list>
</tbody>
</table>
</@l.page>
