<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /plan/search: page (1-based), size, pages, content, total, p (request parameters, absent when
     one plan is asked for by id), regionCode, regions, id, nextDay. The request parameters become
     filters. -->
<#assign code = regionCode!"">
<#assign q = p!{}>
<#function pv key><#return (q[key][0])!""></#function>
<@l.page title="Plan search">
<form action="${base}/plan/search" method="get">
<label>Region <select name="region"><@l.regionOptions regions=regions![] selected=code/></select></label>
<label>Unit <select name="unit"><@l.regionOptions regions=regions![] selected=pv("unit")/></select></label>
<label>Inspection type <select name="inspectType"><@parts.insTypeOptions selected=pv("inspectType")/></select></label>
<label>Start from <input type="date" name="startTime" value="${pv("startTime")}"></label>
<label>End by <input type="date" name="endTime" value="${pv("endTime")}"></label>
<label><input type="checkbox" name="pushed"<#if pv("pushed") == "on"> checked</#if>> Pushed</label>
<label><input type="checkbox" name="fromServer"<#if pv("fromServer") == "on"> checked</#if>> From the server</label>
<label><input type="checkbox" name="toMobile"<#if pv("toMobile") == "on"> checked</#if>> Sent to a phone</label>
<label><input type="checkbox" name="exceed"<#if pv("exceed") == "on"> checked</#if>> Overdue</label>
<label><input type="checkbox" name="remind"<#if pv("remind") == "on"> checked</#if>> Reminder plans</label>
<button type="submit">Search</button>
</form>
<#if total??><p>${total?c} plans</p></#if>
<@parts.planTable plans=content![] regions=regions![] overdueBefore=nextDay!"" selected=id!""/>
<@l.pager page=page!1 pages=pages!1/>
<p><a href="${base}/plan/list/0/10">New plan</a></p>
</@l.page>
