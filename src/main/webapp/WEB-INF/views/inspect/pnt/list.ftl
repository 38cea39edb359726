<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /inspect/point/list: page (1-based), size, totalPages, content (maps with project, pnts, count,
     hasPlan), id (an inspection), interval (week, month, all), regionCode. -->
<#assign code = regionCode!"">
<@l.page title="Inspected projects">
<form action="${base}/inspect/point/list" method="get">
<#if id??><input type="hidden" name="id" value="${id}"></#if>
<label>Period <select name="interval">
<#list ["week", "month", "all"] as i><option value="${i}"<#if i == interval!""> selected</#if>>${i}</option></#list>
</select></label>
<label>Region <select name="region"><@l.regionOptions regions=l.regionList((env.getCurRegion().code)!"") selected=code/></select></label>
<label>Page size <input type="number" name="size" min="1" value="${(size?c)!"10"}"></label>
<button type="submit">Show</button>
</form>
<#if id??><p>Projects of the inspection ${id} (<a href="${base}/inspect/get/${id?url}">tracks and points, JSON</a>)</p></#if>
<table border="1">
<thead>
<tr><th>Project id</th><th>Name</th><th>Data source</th><th>Region</th><th>Status</th><th>Points</th><th>In a plan</th><th>Details</th><th>Actions</th></tr>
</thead>
<tbody>
<#list content![] as row>
<#assign project = row.project>
<tr>
<td>${project.proId!""}</td>
<td>${project.proName!""}</td>
<td>${project.dataSource?c}</td>
<td>${l.regionName(project.regionCode!"")}</td>
<td>${project.status!""}</td>
<td>${(row.count?c)!"0"}:
<#list row.pnts![] as point><a href="${base}/inspect/point/detail?id=${point.id?url}&amp;type=pictures<#if id??>&amp;actualId=${id?url}</#if>">${point.name!point.id}</a> </#list></td>
<td>${(row.hasPlan?then("yes", "no"))!""}</td>
<td><@parts.projectDetails project=project/></td>
<td><@parts.projectLinks project=project/></td>
</tr>
<#else>
<tr><td colspan="9">No projects</td></tr>
</#list>
</tbody>
</table>
<#assign last = totalPages!1>
<@l.pager page=page!1 pages=(last > 0)?then(last, 1) first=1/>
</@l.page>
