<#ftl encoding="UTF-8" output_format="HTML">
<#-- Tables of inspections, plans and projects shared by the screens; import as:
     <#import "/common/parts.ftl" as parts> (after the layout). -->
<#import "/common/layout.ftl" as l>

<#-- Actual inspections (ActualInspect) with their downloads and links. -->
<#macro inspectTable inspects>
<table border="1">
<thead>
<tr><th>Name</th><th>Operator</th><th>Region</th><th>Type</th><th>Start</th><th>End</th><th>Duration</th><th>Plan</th><th>Points</th><th>Description</th><th>Created</th><th>Actions</th></tr>
</thead>
<tbody>
<#list inspects as i>
<tr>
<td>${i.name!""}</td>
<td>${l.userName(i.operator!"")}</td>
<td>${l.regionName(i.regionCode!"")}</td>
<td>${l.dictTitle("p_ins_type", i.inspectType)}</td>
<td>${(i.startTime?string("yyyy-MM-dd HH:mm"))!""}</td>
<td>${(i.endTime?string("yyyy-MM-dd HH:mm"))!""}</td>
<td><#if i.startTime?? && i.endTime??>${env.timeDiff(i.startTime, i.endTime)}</#if></td>
<td><#if i.inspectPlan??><a href="${base}/plan/execution?planId=${i.inspectPlan.id?url}">${i.inspectPlan.name!i.inspectPlan.id}</a></#if></td>
<td>${(i.inspectPoints?size)!0}</td>
<td>${i.description!""}</td>
<td>${(i.createAt?string("yyyy-MM-dd HH:mm"))!""}</td>
<td>
<a href="${base}/inspect/point/list?id=${i.id?url}">Projects</a>
<a href="${base}/inspect/get/${i.id?url}">Tracks and points (JSON)</a>
<a href="${base}/inspect/inspectRoute?ids=${i.id?url}">Route (JSON)</a>
<a href="${base}/inspect/export?actualId=${i.id?url}">Excel</a>
<a href="${base}/inspect/records/export?id=${i.id?url}">Word</a>
<a href="${base}/inspect/remove?id=${i.id?url}">Remove</a>
</td>
</tr>
<#else>
<tr><td colspan="12">No inspections</td></tr>
</#list>
</tbody>
</table>
</#macro>

<#-- Options of the inspection types (dictionary p_ins_type); the item named selected is marked. -->
<#macro insTypeOptions selected="" empty=true>
<#if empty><option value="">(none)</option></#if>
<#list (env.getDict("p_ins_type").items)![] as item><option value="${item.name}"<#if item.name == selected> selected</#if>>${item.title!item.name}</option></#list>
</#macro>

<#-- A plan form bound to InspectPlan. Without a plan it creates one (action /plan/save); with a
     plan it edits it (/plan/edit), carrying the stored values the form does not show. -->
<#macro planForm action regions plan="" unit="">
<#local edit = plan?has_content>
<form action="${base}${action}" method="post">
<#if edit>
<input type="hidden" name="id" value="${plan.id}">
<input type="hidden" name="status" value="${plan.status?c}">
<input type="hidden" name="userId" value="${plan.userId!""}">
<input type="hidden" name="tracks" value="${plan.tracks!"[]"}">
<input type="hidden" name="reported" value="${plan.reported?c}">
<input type="hidden" name="reminder" value="${plan.reminder?c}">
<input type="hidden" name="pushed" value="${plan.pushed?c}">
<input type="hidden" name="exceed" value="${plan.exceed?c}">
<input type="hidden" name="enabled" value="${plan.enabled?c}">
</#if>
<label>Name <input type="text" name="name" value="${edit?then(plan.name!"", "")}" placeholder="generated when empty"></label>
<#local own = edit?then(plan.unit!"", "")>
<label>Unit <select name="unit" required><#if own?has_content && !regions?map(r -> r.code)?seq_contains(own)><option value="${own}" selected>${l.regionName(own)}</option></#if><@l.regionOptions regions=regions selected=edit?then(own, unit) empty=false/></select></label>
<label>Year <input type="number" name="year" required value="${edit?then(plan.year?c, .now?string("yyyy"))}"></label>
<label>Month <input type="number" name="month" min="1" max="12" required value="${edit?then(plan.month?c, .now?string("M"))}"></label>
<label>Week <input type="number" name="week" min="0" required value="${edit?then(plan.week?c, "1")}"></label>
<label>Frequency <input type="number" name="frequency" min="0" required value="${edit?then(plan.frequency?c, "1")}"></label>
<label>Type <input type="number" name="type" required value="${edit?then(plan.type?c, "0")}"></label>
<label>Inspection type <select name="inspectType"><@insTypeOptions selected=edit?then(l.s(plan.inspectType!""), "")/></select></label>
<label>Start <input type="date" name="startTime" required value="${edit?then((plan.startTime?string("yyyy-MM-dd"))!"", "")}"></label>
<label>End <input type="date" name="endTime" required value="${edit?then((plan.endTime?string("yyyy-MM-dd"))!"", "")}"></label>
<label>Area <input type="text" name="area" value="${edit?then(plan.area!"", "")}"></label>
<label>Description <input type="text" name="description" value="${edit?then(plan.description!"", "")}"></label>
<button type="submit">${edit?then("Save changes", "Create plan")}</button>
</form>
</#macro>

<#-- Plans (InspectPlan) with links to their pages and jobs. overdueBefore: plans still open whose
     end lies before this date are marked overdue. -->
<#macro planTable plans regions=[] edit=false overdueBefore="" selected="">
<table border="1">
<thead>
<tr><th>Name</th><th>Unit</th><th>Year</th><th>Month</th><th>Week</th><th>Frequency</th><th>Type</th><th>Inspection type</th><th>Start</th><th>End</th><th>Area</th><th>Points</th><th>Inspections</th><th>Status</th><th>Actions</th></tr>
</thead>
<tbody>
<#list plans as plan><#if plan??>
<tr<#if plan.id == selected> class="selected"</#if>>
<td><a href="${base}/plan/execution?planId=${plan.id?url}">${plan.name!plan.id}</a></td>
<td>${l.regionName(plan.unit!"")}</td>
<td>${plan.year?c}</td>
<td>${plan.month?c}</td>
<td>${plan.week?c}</td>
<td>${plan.frequency?c}</td>
<td>${plan.type?c}</td>
<td>${l.dictTitle("p_ins_type", plan.inspectType)}</td>
<td>${(plan.startTime?string("yyyy-MM-dd"))!""}</td>
<td>${(plan.endTime?string("yyyy-MM-dd"))!""}</td>
<td>${plan.area!""}</td>
<td>${(plan.inspectPoints?size)!0}</td>
<td>${(plan.actualInspects?size)!0}</td>
<td><#if plan.status == 1>closed<#else>open<#if overdueBefore?has_content && plan.endTime?? && (plan.endTime?long < overdueBefore?long)>, overdue</#if></#if><#if plan.pushed == 1>, pushed</#if><#if plan.reminder == 1>, reminder</#if></td>
<td>
<a href="${base}/plan/execution?planId=${plan.id?url}">Execution</a>
<a href="${base}/plan/get/${plan.id?url}">JSON</a>
<a href="${base}/plan/pnts?id=${plan.id?url}">Points (JSON)</a>
<a href="${base}/plan/tracks/pnts?id=${plan.id?url}">Route and points (JSON)</a>
<a href="${base}/inspect/actual/get/${plan.id?url}">Inspections (JSON)</a>
<#if plan.status != 1>
<a href="${base}/plan/del?id=${plan.id?url}&amp;type=self">Close</a>
<a href="${base}/plan/del?id=${plan.id?url}&amp;type=all">Close with points and inspections</a>
</#if>
<a href="${base}/plan/delete/${plan.id?url}">Delete</a>
<#if regions?has_content>
<form action="${base}/plan/push" method="get">
<input type="hidden" name="id" value="${plan.id}">
<select name="unit"><@l.regionOptions regions=regions selected=plan.unit!"" empty=false/></select>
<button type="submit">Push</button>
</form>
</#if>
<#if edit>
<details><summary>Edit</summary><@planForm action="/plan/edit" regions=regions plan=plan/></details>
</#if>
</td>
</tr>
</#if><#else>
<tr><td colspan="15">No plans</td></tr>
</#list>
</tbody>
</table>
</#macro>

<#-- Links to the jobs on one project (by its proId). -->
<#macro projectLinks project>
<#local id = (project.proId!"")?url>
<a href="${base}/inspect/point/analysis?ids=${id}&amp;type=single">Analysis</a>
<a href="${base}/inspect/project/analysis/result?proid=${id}">Analysis result (JSON)</a>
<a href="${base}/inspect/point/registercard?type=yswftbhc&amp;proid=${id}">Suspected-illegal check card</a>
<a href="${base}/inspect/point/registercard?type=wfydlacc&amp;proid=${id}">Illegal land case card</a>
<a href="${base}/inspect/project/alter/state?proid=${id}&amp;type=0&amp;value=true">Mark suspected</a>
<a href="${base}/inspect/project/alter/state?proid=${id}&amp;type=0&amp;value=false">Clear suspected</a>
<a href="${base}/inspect/project/alter/state?proid=${id}&amp;type=1&amp;value=true">Confirm illegal</a>
<a href="${base}/inspect/project/alter/state?proid=${id}&amp;type=1&amp;value=false">Clear illegal</a>
<a href="${base}/inspect/reminder/${id}">Reminder plan</a>
</#macro>

<#-- Projects (Project) with their state; cart: proIds of the user's reminder cart. -->
<#macro projectTable projects cart=[]>
<table border="1">
<thead>
<tr><th>Project id</th><th>Name</th><th>Data source</th><th>Region</th><th>Status</th><th>Inspected</th><th>Updated</th><th>In reminder cart</th><th>Actions</th></tr>
</thead>
<tbody>
<#list projects as project><#if project??>
<tr>
<td>${project.proId!""}</td>
<td>${project.proName!""}</td>
<td>${project.dataSource?c}</td>
<td>${l.regionName(project.regionCode!"")}</td>
<td>${project.status!""}</td>
<td><#if project.points??>${project.countActual()?c}</#if></td>
<td>${(project.updatedTime?string("yyyy-MM-dd HH:mm"))!""}</td>
<td><#if cart?seq_contains(project.proId!"")>yes</#if></td>
<td><@projectLinks project=project/></td>
</tr>
</#if><#else>
<tr><td colspan="9">No projects</td></tr>
</#list>
</tbody>
</table>
</#macro>

<#-- Points (InspectPoint) with their project. -->
<#macro pointTable points>
<table border="1">
<thead>
<tr><th>Name</th><th>Project id</th><th>Project</th><th>Case id</th><th>Status</th><th>Created</th><th>Actions</th></tr>
</thead>
<tbody>
<#list points as point><#if point??>
<tr>
<td>${point.name!""}</td>
<td>${point.proId!""}</td>
<td>${(point.project.proName)!""}</td>
<td>${point.caseId!""}</td>
<td>${(point.project.status)!""}</td>
<td>${(point.createAt?string("yyyy-MM-dd HH:mm"))!""}</td>
<td>
<a href="${base}/inspect/point/detail?id=${point.id?url}&amp;type=pictures<#if (point.actualInspect.id)??>&amp;actualId=${point.actualInspect.id?url}</#if>">Detail</a>
<a href="${base}/inspect/img?id=${point.id?url}&amp;type=pictures&amp;dataIndex=0">Pictures</a>
<a href="${base}/inspect/point/get/${point.id?url}">JSON</a>
<a href="${base}/inspect/export/point?id=${point.id?url}">Sketch</a>
<a href="${base}/inspect/point/location?id=${point.id?url}">Location</a>
</td>
</tr>
</#if><#else>
<tr><td colspan="7">No points</td></tr>
</#list>
</tbody>
</table>
</#macro>

<#-- The data source's own fields of a project, rendered by the inspection template of its entity
     setting (project/inspect/<entity name>.ftl). -->
<#macro projectDetails project>
<#list (env.getProjectConfig().entities)![] as entity>
<#if (entity.dataSource!-1) == project.dataSource && entity.name??>${env.getTpl(project, "project/inspect/" + entity.name + ".ftl")?no_esc}<#break></#if>
</#list>
</#macro>

<#-- Short description of a project: id, name, data source, region, status, and its own fields. -->
<#macro projectSummary project>
<table border="1">
<tr><th>Project id</th><td>${project.proId!""}</td></tr>
<tr><th>Name</th><td>${project.proName!""}</td></tr>
<tr><th>Data source</th><td>${project.dataSource?c}</td></tr>
<tr><th>Region</th><td>${l.regionName(project.regionCode!"")}</td></tr>
<tr><th>Status</th><td>${project.status!""}</td></tr>
<tr><th>Details</th><td><@projectDetails project=project/></td></tr>
</table>
</#macro>
