<#ftl encoding="UTF-8" output_format="HTML">
<#-- Inspection fields of a satellite patch (data source 2, SatelliteProject, the model root). -->
<dl>
<dt>Parcel No.</dt><dd>${dkh!""}</dd>
<dt>Location</dt><dd>${location!""}</dd>
<dt>Patch area</dt><dd>${(tbmj?c)!""}</dd>
</dl>
