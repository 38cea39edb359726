<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- Reached from /plan/list/{page}/{size} (page 1-based, pages, total, content), from
     /plan/query/plan/{page}/{size} (page 0-based, size, totalPages, content) and from /plan/queryplan
     (also query, regionCode, regions, start, end, id, nextDay). -->
<#assign code = regionCode!"">
<#assign regionChoices = regions!l.regionList((env.getCurRegion().code)!"")>
<#assign uri = (springMacroRequestContext.requestUri)!"">
<@l.page title="Plan list">
<form action="${base}/plan/queryplan" method="get">
<input type="hidden" name="query" value="true">
<label>Unit <select name="region"><@l.regionOptions regions=regionChoices selected=code/></select></label>
<label>From <input type="date" name="start" value="${start!""}"></label>
<label>to <input type="date" name="end" value="${end!""}"></label>
<button type="submit">Query</button>
</form>
<#if total??><p>${total?c} plans</p></#if>
<@parts.planTable plans=content![] regions=regionChoices edit=true overdueBefore=nextDay!"" selected=id!""/>
<#if totalPages??>
<#-- /plan/query/plan/{page}/{size}: the page in the model is the 0-based page of the path. -->
<#assign cur = page + 1>
<#assign last = (totalPages > 0)?then(totalPages, 1)>
<p>Page ${cur?c} of ${last?c}
<#if (cur > 1)><a href="${base}/plan/query/plan/${(cur - 2)?c}/${size?c}?data=${(RequestParameters.data!"{}")?url}">Previous</a></#if>
<#if (cur < last)><a href="${base}/plan/query/plan/${cur?c}/${size?c}?data=${(RequestParameters.data!"{}")?url}">Next</a></#if>
</p>
<#elseif uri?contains("/plan/list/")>
<#-- /plan/list/{page}/{size}: the size is the last part of the path. -->
<#assign listSize = uri?keep_after_last("/")>
<p>Page ${page?c} of ${pages?c}
<#if (page > 1)><a href="${base}/plan/list/${(page - 2)?c}/${listSize}">Previous</a></#if>
<#if (page < pages)><a href="${base}/plan/list/${page?c}/${listSize}">Next</a></#if>
</p>
<#else>
<@l.pager page=page!1 pages=pages!1/>
</#if>
<h2>New plan</h2>
<@parts.planForm action="/plan/save" regions=regionChoices unit=code/>
</@l.page>
