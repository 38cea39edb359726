<#ftl encoding="UTF-8">
<#-- Timeline frame (JSON of entity.asserts.TimelineData), rendered by ActualInspectServiceImpl with
     region (Region), info (totalPoint, totalProject, totalRegion, tracks), list (per region: name,
     code, totalPoint, totalProject, tracks), inspects (the period's inspections) and insepcts2 (this
     week's). The dates of the inspections are added by the service. Text is HTML. -->
<#assign regionTitle = (region.name)!(region.code)!"">
<#assign text>
<p>${(info.totalPoint?c)!"0"} inspection points, ${(info.totalProject?c)!"0"} projects in ${(info.totalRegion?c)!"0"} child regions, ${(inspects?size?c)!"0"} inspections in the period, ${(insepcts2?size?c)!"0"} this week.</p>
<ul>
<#list list![] as item>
<li>${(item.name!item.code!"")?html}: ${(item.totalPoint?c)!"0"} points, ${(item.totalProject?c)!"0"} projects, ${(item.tracks?size?c)!"0"} tracks</li>
</#list>
</ul>
</#assign>
{
"timeline": {
"headline": "${(regionTitle + " inspections")?json_string}",
"type": "default",
"text": "${text?json_string}",
"date": []
}
}
