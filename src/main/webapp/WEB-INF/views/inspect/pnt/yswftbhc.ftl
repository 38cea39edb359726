<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#-- /inspect/point/registercard?type=yswftbhc: entity (the stored Yswftbhc card, absent for a new
     one), type, proid, project. -->
<#assign card = entity!{}>
<@l.page title="Suspected-illegal check card">
<#if project??><@parts.projectSummary project=project/><#else><p>Project ${proid!""}</p></#if>
<form action="${base}/inspect/point/registercard/yswftbhc/save" method="post">
<input type="hidden" name="proid" value="${proid!""}">
<input type="hidden" name="id" value="${card.id!""}">
<p><label>Checked by <input type="text" name="hcr" value="${card.hcr!""}"></label></p>
<p><label>Check date <input type="date" name="hcrq" value="${(card.hcrq?string("yyyy-MM-dd"))!""}"></label></p>
<p><label>Result<br><textarea name="hcjg" rows="4" cols="60">${card.hcjg!""}</textarea></label></p>
<p><label>Notes<br><textarea name="sm" rows="4" cols="60">${card.sm!""}</textarea></label></p>
<button type="submit">Save</button>
</form>
</@l.page>
