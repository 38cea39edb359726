<#ftl encoding="UTF-8" output_format="HTML">
<#-- Inspection fields of a land supply project (data source 0, SupplyProject, the model root). -->
<dl>
<dt>Land user</dt><dd>${unit!""}</dd>
<dt>Location</dt><dd>${location!""}</dd>
<dt>Land use</dt><dd>${tdyt!""}</dd>
<dt>Parcel area</dt><dd>${(zdmj?c)!""}</dd>
<dt>Land requisition approval No.</dt><dd>${zdpwh!""}</dd>
<dt>Approval No.</dt><dd>${pzwh!""}</dd>
<dt>Contract No.</dt><dd>${htwh!""}</dd>
<dt>Agreed delivery / start / completion</dt><dd>${(ydjdsj?string("yyyy-MM-dd"))!"-"} / ${(yddgsj?string("yyyy-MM-dd"))!"-"} / ${(ydjgsj?string("yyyy-MM-dd"))!"-"}</dd>
<dt>Actual delivery / start / completion</dt><dd>${(sjjdsj?string("yyyy-MM-dd"))!"-"} / ${(sjdgsj?string("yyyy-MM-dd"))!"-"} / ${(sjjgsj?string("yyyy-MM-dd"))!"-"}</dd>
<dt>Construction status</dt><dd><#if jszt??>${(env.getDict("jszt").getDictItem(jszt?c).value)!jszt?c}</#if></dd>
<dt>Yjjz</dt><dd>${yjjz!""}</dd>
<dt>Gsxkz</dt><dd>${gsxkz!""}</dd>
</dl>
