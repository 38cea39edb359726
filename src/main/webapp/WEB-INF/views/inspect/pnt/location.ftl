<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/point/location puts nothing in the model; the point id is only in the request. -->
<#assign pointId = (RequestParameters.id)!"">
<@l.page title="Point location">
<#if pointId?has_content>
<p>Point ${pointId}: <a href="${base}/inspect/point/get/${pointId?url}">geometry and sketch (JSON)</a></p>
</#if>
</@l.page>
