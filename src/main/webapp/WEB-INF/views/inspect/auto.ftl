<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#assign code = regionCode!"">
<@l.page title="Automatic inspections">
<form action="${base}/inspect/auto/index" method="get">
<label>Region <select name="region"><@l.regionOptions regions=l.regionList(code) selected=code empty=false/></select></label>
<button type="submit">Show</button>
</form>
<p>Region ${code}, this month</p>
<table border="1">
<thead>
<tr><th>Region</th><th>Code</th><th>Inspections</th><th>Track length</th><th>New projects</th></tr>
</thead>
<tbody>
<#list content![] as row>
<tr>
<td>${row.name!""}</td>
<td>${row.code!""}</td>
<td>${(row.count?c)!""}</td>
<td>${(row.length?string("0.##"))!""}</td>
<td>${(row.totalProject?c)!""}</td>
</tr>
<#else>
<tr><td colspan="5">No data</td></tr>
</#list>
</tbody>
</table>
</@l.page>
