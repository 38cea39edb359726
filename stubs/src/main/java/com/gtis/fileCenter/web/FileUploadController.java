// Stand-in for the file center's upload address (not served by any registry): stores the posted
// file under the node nid and answers {"file":{"id":N}}. Tokens are not checked.
package com.gtis.fileCenter.web;

import com.alibaba.fastjson.JSONObject;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.service.impl.FileStore;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class FileUploadController {
    @Autowired
    private FileStore fileStore;

    /**
     * The file is the first file part, whatever its part name.
     */
    @RequestMapping(value = "/file/upload.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String upload(@RequestParam("nid") Integer nid, MultipartHttpServletRequest request) throws IOException {
        MultipartFile file = request.getFileMap().values().iterator().next();
        Node node;
        try (InputStream in = file.getInputStream()) {
            node = fileStore.addFile(nid, file.getOriginalFilename(), in);
        }
        JSONObject info = new JSONObject();
        info.put("id", node.getId());
        JSONObject result = new JSONObject();
        result.put("file", info);
        return result.toJSONString();
    }
}
