<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- Reached from /inspect/view/list (region, inspects, regionCode) and /inspect/search (also p and
     regions). The form searches through /inspect/search, whose parameters become filters. -->
<#assign code = regionCode!"">
<#assign q = p!{}>
<#function pv key><#return (q[key][0])!""></#function>
<#assign regionChoices = regions![]>
<#if !regionChoices?has_content && region??><#assign regionChoices = l.regionList(region.code)></#if>
<@l.page title="Inspection list">
<p>Region: ${(region.name)!code}</p>
<form action="${base}/inspect/search" method="get">
<label>Region <select name="region"><@l.regionOptions regions=regionChoices selected=code/></select></label>
<label>Unit <select name="unit"><@l.regionOptions regions=regionChoices selected=pv("unit")/></select></label>
<label>Name <input type="text" name="name" value="${pv("name")}"></label>
<label>Operator <input type="text" name="operator" value="${pv("operator")}"></label>
<label>Created from <input type="date" name="startTime" value="${pv("startTime")}"></label>
<label>to <input type="date" name="endTime" value="${pv("endTime")}"></label>
<label><input type="checkbox" name="hasPlan"<#if pv("hasPlan") == "on"> checked</#if>> With a plan</label>
<label><input type="checkbox" name="downloaded"<#if pv("downloaded") == "on"> checked</#if>> Plan pushed</label>
<button type="submit">Search</button>
</form>
<#if inspects??>
<p>${inspects.totalElements?c} inspections</p>
<@parts.inspectTable inspects=inspects.content/>
<@l.pager page=inspects.number + 1 pages=(inspects.totalPages > 0)?then(inspects.totalPages, 1)/>
</#if>
<p><a href="${base}/inspect/insertInspect?region=${code?url}">Record an inspection</a></p>
</@l.page>
