<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<@l.page title="Inspections">
<@parts.inspectTable inspects=content![]/>
<@l.pager page=page!1 pages=pages!1/>
</@l.page>
