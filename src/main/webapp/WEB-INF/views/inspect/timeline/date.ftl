<#ftl encoding="UTF-8">
<#-- One timeline date (JSON of entity.asserts.Date) for an inspection; the model root is the
     ActualInspect. The service sets headline, startDate and endDate itself. Text is HTML. -->
<#assign text>
<p><#if operator??>${((env.getUserInfo(operator).n)!operator)?html}</#if><#if startTime?? && endTime??><#assign took = env.timeDiff(startTime, endTime)><#if took?has_content>, ${took?html}</#if></#if>, ${(inspectPoints?size?c)!"0"} points</p>
<#if description?has_content><p>${description?html}</p></#if>
<#if inspectPoints?has_content>
<ul>
<#list inspectPoints as point><li>${(point.name!point.proId!"")?html}</li></#list>
</ul>
</#if>
</#assign>
{
"headline": "${(name!"")?json_string}",
"text": "${text?json_string}",
"startDate": "${(startTime?string("yyyy,MM,dd"))!""}",
"endDate": "${(endTime?string("yyyy,MM,dd"))!""}"
}
