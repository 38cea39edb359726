<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /plan/execution: plan (with its points reloaded), planId, ds, pages (the plan's projects of the
     data source, absent when the plan has none), page (1-based), remindCart (may be absent), and
     map holding the same values for the project list. -->
<#assign cart = (remindCart.proIds)![]>
<@l.page title="Plan execution">
<#if plan??>
<p>Plan: ${plan.name!plan.id}; unit ${l.regionName(plan.unit!"")}; ${(plan.startTime?string("yyyy-MM-dd"))!""} to ${(plan.endTime?string("yyyy-MM-dd"))!""}; <#if plan.status == 1>closed<#else>open</#if></p>
<@parts.planTable plans=[plan]/>
<h2>Points of the plan</h2>
<@parts.pointTable points=plan.inspectPoints![]/>
<h2>Inspections of the plan</h2>
<@parts.inspectTable inspects=plan.actualInspects![]/>
</#if>
<h2>Projects of the plan</h2>
<form action="${base}/plan/execution" method="get">
<input type="hidden" name="planId" value="${planId!""}">
<label>Data source <input type="number" name="dataSource" min="0" value="${(ds?c)!""}"></label>
<button type="submit">Show</button>
</form>
<#if pages??>
<p>${pages.totalElements?c} projects</p>
<@parts.projectTable projects=pages.content cart=cart/>
<@l.pager page=page!1 pages=(pages.totalPages > 0)?then(pages.totalPages, 1)/>
<#else>
<p>The plan has no projects.</p>
</#if>
</@l.page>
