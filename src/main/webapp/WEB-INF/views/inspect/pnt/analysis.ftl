<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /inspect/point/analysis: type (single, or anything else for one summary), and when ids were
     given result (single: one map per project; otherwise one summary map) and entity (the projects
     found). -->
<#assign kind = type!"single">
<@l.page title="Analysis of points">
<form action="${base}/inspect/point/analysis" method="get">
<label>Project ids (comma separated) <input type="text" name="ids" required size="60" value="${(RequestParameters.ids)!""}"></label>
<label>Kind <select name="type">
<option value="single"<#if kind == "single"> selected</#if>>per project</option>
<option value="summary"<#if kind != "single"> selected</#if>>summary</option>
</select></label>
<button type="submit">Analyse</button>
</form>
<#if result??>
<#if result?is_sequence>
<#list result as item>
<h2>${item.proName!""} (${item.proId!""})</h2>
<p>Data source ${(item.dataSource?c)!""}, status ${item.status!""}, ${(item.pointCount?c)!"0"} points, ${(item.inspectCount?c)!"0"} inspections<#if item.lastInspect??>, last on ${item.lastInspect?string("yyyy-MM-dd HH:mm")}</#if></p>
<table border="1">
<thead><tr><th>Time</th><th>Inspection</th><th>Operator</th><th>Point</th></tr></thead>
<tbody>
<#list item.records![] as r>
<tr>
<td>${(r.time?string("yyyy-MM-dd HH:mm"))!""}</td>
<td><a href="${base}/inspect/point/list?id=${r.actualId?url}">${r.name!r.actualId}</a></td>
<td>${l.userName(r.operator!"")}</td>
<td><a href="${base}/inspect/point/detail?id=${r.pointId?url}&amp;type=pictures&amp;actualId=${r.actualId?url}">${r.pointId}</a></td>
</tr>
<#else>
<tr><td colspan="4">Not inspected</td></tr>
</#list>
</tbody>
</table>
</#list>
<#else>
<table border="1">
<tr><th>Projects</th><td>${(result.total?c)!"0"}</td></tr>
<tr><th>Inspected</th><td>${(result.inspected?c)!"0"}</td></tr>
<tr><th>Not inspected</th><td>${(result.notInspected?c)!"0"}</td></tr>
<tr><th>Inspections</th><td>${(result.inspectCount?c)!"0"}</td></tr>
<#list (result.status)!{} as name, count>
<tr><th>Status ${name}</th><td>${count?c}</td></tr>
</#list>
</table>
</#if>
</#if>
<#if entity??>
<h2>Projects</h2>
<@parts.projectTable projects=entity/>
</#if>
</@l.page>
