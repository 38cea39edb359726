<#ftl encoding="UTF-8">
<#-- Excel export of an inspection; the model root is the ActualInspect, its points carrying their
     projects. Output: the JSON that DocumentService.writeExcel turns into the workbook,
     {"sheets":[{"name":..,"header":[..],"rows":[[cell,..],..]}]}; a cell is a number, a text or null. -->
<#function t v=""><#return "\"" + v?json_string + "\""></#function>
<#function n v=""><#if v?is_number><#return v?c></#if><#return "null"></#function>
<#function d v=""><#if v?is_date_like><#return t(v?string("yyyy-MM-dd HH:mm:ss"))></#if><#return "null"></#function>
<#function region code=""><#if code == ""><#return ""></#if><#return (env.getRegion(code).name)!code></#function>
<#function insType code=""><#if !code?is_number><#return ""></#if><#return (env.getDict("p_ins_type").getDictItem(code?c).title)!code?c></#function>
<#-- The data source's own fields of a project (entity settings), as "alias: value" text. -->
<#function details project>
<#local parts = []>
<#list (env.getFields("project", project.dataSource))![] as field>
<#local v = project[field.name]!"">
<#if v?is_date_like><#local v = v?string("yyyy-MM-dd")><#elseif v?is_number><#local v = v?c><#elseif v?is_boolean><#local v = v?c></#if>
<#if field.dict?? && v?has_content><#local v = (env.getDict(field.dict).getDictItem(v).value)!v></#if>
<#if v?has_content><#local parts = parts + [(field.alias!field.name) + ": " + v]></#if>
</#list>
<#return parts?join("; ")>
</#function>
{
"sheets": [
{
"name": "Inspection",
"header": ["Name", "Operator", "Region", "Inspection type", "Start", "End", "Duration", "Plan", "Points", "Description"],
"rows": [
[${t(name!"")}, ${t(operator!"")}, ${t(region(regionCode!""))}, ${t(insType(inspectType!""))}, ${d(startTime!"")}, ${d(endTime!"")}, ${t((startTime?? && endTime??)?then(env.timeDiff(startTime, endTime), ""))}, ${t((inspectPlan.name)!"")}, ${(inspectPoints?size?c)!"0"}, ${t(description!"")}]
]
},
{
"name": "Points",
"header": ["No.", "Point", "Project id", "Project", "Data source", "Region", "Status", "Case id", "Details", "Created"],
"rows": [
<#list inspectPoints![] as point>
<#assign project = point.project!"">
[${point?counter?c}, ${t(point.name!"")}, ${t(point.proId!"")}, ${t(project?has_content?then(project.proName!"", ""))}, ${project?has_content?then(project.dataSource?c, "null")}, ${t(project?has_content?then(region(project.regionCode!""), ""))}, ${t(project?has_content?then((project.status)!"", ""))}, ${t(point.caseId!"")}, ${t(project?has_content?then(details(project), ""))}, ${d(point.createAt!"")}]<#sep>,</#sep>
</#list>
]
}
]
}
