<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/point/detail puts id, type and actualId; /inspect/pnt/detail puts nothing (its id is
     only in the request). -->
<#assign pointId = id!(RequestParameters.id)!"">
<#assign mediaType = type!"pictures">
<@l.page title="Inspection point">
<#if pointId?has_content>
<p>Point ${pointId}<#if actualId?has_content>, inspection ${actualId}</#if></p>
<form action="${base}/inspect/point/timeline" method="get">
<input type="hidden" name="id" value="${pointId}">
<#if actualId?has_content><input type="hidden" name="actualId" value="${actualId}"></#if>
<label>Media <select name="type">
<#list ["pictures", "videos"] as t><option value="${t}"<#if t == mediaType> selected</#if>>${t}</option></#list>
</select></label>
<button type="submit">Timeline of the point's project (JSON)</button>
</form>
<ul>
<li><a href="${base}/inspect/img?id=${pointId?url}&amp;type=${mediaType?url}&amp;dataIndex=0">Media of the point</a></li>
<li><a href="${base}/inspect/point/get/${pointId?url}">Point (JSON)</a></li>
<li><a href="${base}/inspect/export/point?id=${pointId?url}">Sketch download</a></li>
<li><a href="${base}/inspect/point/location?id=${pointId?url}">Location</a></li>
</ul>
</#if>
</@l.page>
