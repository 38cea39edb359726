<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#-- /inspect/insertInspect: p (request parameters), region, regionCode, regions, result (the
     infocardFields settings, absent when they cannot be read). -->
<#assign code = regionCode!(region.code)!"">
<#assign now = .now>
<@l.page title="Record an inspection">
<p>Region: ${(region.name)!code}</p>
<h2>Inspection</h2>
<#-- /inspect/ajax/save keeps an inspection only when data holds xcds (its points): each point
     is a JSON text of an InspectPoint (proId, name, caseId, sketch, media, property); tracks is
     a JSON text of [[x, y], ...]; inspectPlan is a plan id. -->
<form action="${base}/inspect/ajax/save" method="post">
<label>Inspection (JSON)<br>
<textarea name="data" rows="16" cols="100" required>{
"name": "",
"regionCode": "${code?json_string}",
"inspectType": 1,
"startTime": "${now?string("yyyy-MM-dd HH:mm:ss")}",
"endTime": "${now?string("yyyy-MM-dd HH:mm:ss")}",
"description": "",
"tracks": "[]",
"xcds": ["{\"proId\": \"\", \"name\": \"\", \"caseId\": \"\", \"sketch\": [], \"media\": {\"pictures\": [], \"videos\": []}, \"property\": {}}"]
}</textarea></label><br>
<button type="submit">Save</button>
</form>
<h2>Track file</h2>
<#-- /inspect/ajax/readTracks answers with the text of the file, to be put into tracks above. -->
<form action="${base}/inspect/ajax/readTracks" method="post" enctype="multipart/form-data">
<label>Track file (text) <input type="file" name="file" required></label>
<button type="submit">Read</button>
</form>
<h2>Media file</h2>
<#-- /inspect/ajax/upload sends a file of the upload folder (upload.dir) to the file center and answers with its id,
     to be put into a point's media. -->
<form action="${base}/inspect/ajax/upload" method="get">
<label>Path of the file in the upload folder <input type="text" name="path" required size="60"></label>
<button type="submit">Upload</button>
</form>
<#if result??>
<h2>Info card fields</h2>
<pre>${l.s(result)}</pre>
</#if>
</@l.page>
