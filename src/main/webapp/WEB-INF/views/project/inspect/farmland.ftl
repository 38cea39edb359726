<#ftl encoding="UTF-8" output_format="HTML">
<#-- Inspection fields of a basic farmland patch (data source 1, FarmlandProject, the model root). -->
<dl>
<dt>Location</dt><dd>${location!""}</dd>
<dt>Patch area</dt><dd>${(tbmj?c)!""}</dd>
<dt>Damage type</dt><dd><#if jbntxz??>${(env.getDict("jbnt_phlx").getDictItem(jbntxz).value)!jbntxz}</#if></dd>
</dl>
