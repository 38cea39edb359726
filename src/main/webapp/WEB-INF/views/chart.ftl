<#ftl encoding="UTF-8" output_format="HTML">
<#import "/common/layout.ftl" as l>
<#import "/common/parts.ftl" as parts>
<#assign unitCode = (env.getCurRegion().code)!"">
<@l.page title="Plan chart">
<h2>Current plan frequency of a unit</h2>
<form action="${base}/plan/get/frequency" method="get">
<label>Year <input type="number" name="year" required value="${.now?string("yyyy")}"></label>
<label>Month <input type="number" name="month" min="1" max="12" required value="${.now?string("M")}"></label>
<label>Week <input type="number" name="week" min="0" required value="1"></label>
<label>Inspection type <select name="type" required><@parts.insTypeOptions empty=false/></select></label>
<label>Unit <select name="unit" required><@l.regionOptions regions=l.regionList(unitCode) selected=unitCode empty=false/></select></label>
<button type="submit">Get (JSON)</button>
</form>
<h2>A unit and its child units</h2>
<form action="${base}/plan/get/child" method="get">
<label>Unit <input type="text" name="region" required value="${unitCode}"></label>
<button type="submit">Get (JSON)</button>
</form>
</@l.page>
