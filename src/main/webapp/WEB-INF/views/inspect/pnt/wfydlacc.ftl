<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /inspect/point/registercard?type=wfydlacc: entity (the stored Wfydlacc card, absent for a new
     one), type, proid, project. -->
<#assign card = entity!{}>
<@l.page title="Illegal land case card">
<#if project??><@parts.projectSummary project=project/><#else><p>Project ${proid!""}</p></#if>
<form action="${base}/inspect/point/registercard/wfydlacc/save" method="post">
<input type="hidden" name="proid" value="${proid!""}">
<input type="hidden" name="id" value="${card.id!""}">
<p><label>Party <input type="text" name="dsr" value="${card.dsr!""}"></label></p>
<p><label>Facts of the violation<br><textarea name="wfss" rows="6" cols="60">${card.wfss!""}</textarea></label></p>
<p><label>Opinion of the handler<br><textarea name="cbryj" rows="4" cols="60">${card.cbryj!""}</textarea></label></p>
<p><label>Case filed on <input type="date" name="lasj" value="${(card.lasj?string("yyyy-MM-dd"))!""}"></label></p>
<button type="submit">Save</button>
</form>
</@l.page>
