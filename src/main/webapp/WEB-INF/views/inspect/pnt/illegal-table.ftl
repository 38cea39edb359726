<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/point/illegal puts nothing in the model. -->
<@l.page title="Illegal points table">
<ul>
<li><a href="${base}/inspect/point/list?interval=month">Projects inspected this month</a></li>
<li><a href="${base}/inspect/point/list?interval=all">All inspected projects</a></li>
</ul>
</@l.page>
