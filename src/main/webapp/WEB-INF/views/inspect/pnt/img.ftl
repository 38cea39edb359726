<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/img: point (InspectPoint, absent for an unknown id), type (media key, default
     pictures), dataIndex (index into that media list). -->
<#assign mediaType = type!"pictures">
<#assign index = dataIndex!0>
<@l.page title="Point media">
<#if point??>
<#assign files = (point.media[mediaType])![]>
<p>Point ${point.name!point.id} (project ${point.proId!""}), ${mediaType}: ${files?size?c} files</p>
<#if (index >= 0 && index < files?size)>
<p>File ${(index + 1)?c} of ${files?size?c}: file center id ${l.s(files[index])}</p>
<#else>
<p>No file at index ${index?c}.</p>
</#if>
<p>
<#if (index > 0 && files?size > 0)><a href="${base}/inspect/img?id=${point.id?url}&amp;type=${mediaType?url}&amp;dataIndex=${(index - 1)?c}">Previous</a></#if>
<#if (index + 1 < files?size)><a href="${base}/inspect/img?id=${point.id?url}&amp;type=${mediaType?url}&amp;dataIndex=${(index + 1)?c}">Next</a></#if>
</p>
<ol>
<#list files as f><li><#if f?index == index><strong>${l.s(f)}</strong><#else><a href="${base}/inspect/img?id=${point.id?url}&amp;type=${mediaType?url}&amp;dataIndex=${f?index?c}">${l.s(f)}</a></#if></li></#list>
</ol>
<p>Other media: <#list (point.media?keys)![] as k><#if k != mediaType><a href="${base}/inspect/img?id=${point.id?url}&amp;type=${k?url}&amp;dataIndex=0">${k}</a> </#if></#list></p>
<#else>
<p>No such point.</p>
</#if>
</@l.page>
