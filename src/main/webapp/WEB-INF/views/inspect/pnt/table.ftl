<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/point/table puts nothing in the model. -->
<@l.page title="Points table">
<ul>
<li><a href="${base}/inspect/pnt/list?page=0&amp;size=10">Inspection points</a></li>
<li><a href="${base}/inspect/point/list?interval=week">Projects inspected this week</a></li>
<li><a href="${base}/inspect/point/list?interval=month">Projects inspected this month</a></li>
<li><a href="${base}/inspect/point/list?interval=all">All inspected projects</a></li>
</ul>
</@l.page>
