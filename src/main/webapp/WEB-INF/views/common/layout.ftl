<#ftl encoding="UTF-8" output_format="HTML">
<#-- Shared page frame and helpers of the screens; import as: <#import "/common/layout.ftl" as l> -->
<#global base = (springMacroRequestContext.contextPath)!"">

<#-- The page: title, a line of links to the main screens, then the body. -->
<#macro page title>
<!DOCTYPE html>
<html lang="zh-CN">
<head>
<meta charset="UTF-8">
<title>${title}</title>
</head>
<body>
<nav>
<a href="${base}/inspect/index">Overview</a> |
<a href="${base}/inspect/search">Inspections</a> |
<a href="${base}/inspect/point/list?interval=all">Inspected projects</a> |
<a href="${base}/inspect/pnt/list?page=0&amp;size=10">Points</a> |
<a href="${base}/inspect/insertInspect">Record an inspection</a> |
<a href="${base}/plan/index">Plans</a> |
<a href="${base}/plan/search">Plan list</a> |
<a href="${base}/plan/month">Month plans</a>
</nav>
<h1>${title}</h1>
<#nested>
</body>
</html>
</#macro>

<#-- Page links that keep the other request parameters. page: current page (1-based); pages: page
     count; first: the value of the "page" parameter for the first page (0 or 1). -->
<#macro pager page pages first=0>
<#local uri = (springMacroRequestContext.requestUri)!"">
<#local query = "">
<#if RequestParameters??>
<#list RequestParameters?keys as k><#if k != "page"><#local query = query + k?url + "=" + (RequestParameters[k]!"")?url + "&"></#if></#list>
</#if>
<p>Page ${page?c} of ${pages?c}
<#if (page > 1)><a href="${uri}?${query}page=${(page - 2 + first)?c}">Previous</a></#if>
<#if (page < pages)><a href="${uri}?${query}page=${(page + first)?c}">Next</a></#if>
</p>
</#macro>

<#-- Option list of regions; the one whose code is selected is marked. -->
<#macro regionOptions regions selected="" empty=true>
<#if empty><option value="">(all)</option></#if>
<#list regions as r><#if r??><option value="${r.code}"<#if r.code == selected> selected</#if>>${r.name!r.code}</option></#if></#list>
</#macro>

<#-- The region of the code followed by its child regions. -->
<#function regionList code>
<#local r = env.getRegion(code)!>
<#local children = (env.getRegions(code))![]>
<#if r?has_content><#return [r] + children></#if>
<#return children>
</#function>

<#-- Text of any value: numbers and booleans in computer form, dates as yyyy-MM-dd HH:mm:ss, maps
     and lists as JSON. -->
<#function s v>
<#if v?is_number || v?is_boolean><#return v?c></#if>
<#if v?is_date_like><#return v?string("yyyy-MM-dd HH:mm:ss")></#if>
<#if v?is_string><#return v></#if>
<#return env.toJSON(v)>
</#function>

<#-- Title of the dictionary item whose name is the value, else the value itself. -->
<#function dictTitle dict value="">
<#local name = s(value)>
<#if name == ""><#return ""></#if>
<#return (env.getDict(dict).getDictItem(name).title)!name>
</#function>

<#-- Name of the region of the code, else the code. -->
<#function regionName code="">
<#if code == ""><#return ""></#if>
<#return (env.getRegion(code).name)!code>
</#function>

<#-- Display name of a login name, else the login name. -->
<#function userName login="">
<#if login == ""><#return ""></#if>
<#return (env.getUserInfo(login).n)!login>
</#function>
