<#ftl encoding="UTF-8" output_format="HTML">
<#-- Inspection fields of a petition project (data source 3, PetitionProject, the model root). -->
<dl>
<dt>Location</dt><dd>${location!""}</dd>
</dl>
