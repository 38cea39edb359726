<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<@l.page title="Inspection points">
<@parts.pointTable points=content![]/>
<@l.pager page=page!1 pages=pages!1/>
</@l.page>
