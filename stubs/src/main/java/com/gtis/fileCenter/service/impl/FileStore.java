// Stand-in for the file center's storage (not served by any registry): nodes with numeric ids in
// {fileCenter.dir}/nodes.json, file contents in {fileCenter.dir}/files/{id}.
package com.gtis.fileCenter.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

@Component
public class FileStore {
    public static final String DIR = "fileCenter.dir";
    public static final String DEFAULT_DIR = "data/filecenter";
    private static final String SPACE = "space";
    private static final String FOLDER = "folder";
    private static final String FILE = "file";

    private File dir;
    /** each element: {id, parentId, name, type, token} */
    private JSONArray nodes;
    private int lastId;

    public synchronized Space getSpace(String name, boolean create) {
        JSONObject node = find(null, name, SPACE);
        if (node == null && create) {
            node = add(null, name, SPACE);
        }
        return node == null ? null : new Space(node.getInteger("id"), name);
    }

    public synchronized Node getChild(Integer parentId, String name, boolean create) {
        JSONObject node = find(parentId, name, null);
        if (node == null && create) {
            node = add(parentId, name, FOLDER);
        }
        return node == null ? null : new Node(node.getInteger("id"), name);
    }

    public synchronized String getToken(Integer id) {
        JSONObject node = byId(id);
        return node == null ? null : node.getString("token");
    }

    /**
     * Stores the content as a new file node under the parent node.
     */
    public synchronized Node addFile(Integer parentId, String name, InputStream content) throws IOException {
        load();
        int id = lastId + 1;
        FileUtils.copyInputStreamToFile(content, contentOf(id));
        JSONObject node = add(parentId, name, FILE);
        return new Node(node.getInteger("id"), name);
    }

    /**
     * The file node of this id, or null.
     */
    public synchronized Node getFileNode(int id) {
        JSONObject node = byId(id);
        return node == null || !FILE.equals(node.getString("type")) ? null : new Node(id, node.getString("name"));
    }

    public synchronized File getContent(int id) throws FileNotFoundException {
        File file = contentOf(id);
        if (getFileNode(id) == null || !file.isFile()) {
            throw new FileNotFoundException("no file " + id + " in the file center");
        }
        return file;
    }

    private File contentOf(int id) {
        load();
        return new File(new File(dir, "files"), String.valueOf(id));
    }

    private JSONObject find(Integer parentId, String name, String type) {
        load();
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            boolean sameParent = parentId == null ? node.get("parentId") == null : parentId.equals(node.getInteger("parentId"));
            if (sameParent && name.equals(node.getString("name")) && (type == null || type.equals(node.getString("type")))) {
                return node;
            }
        }
        return null;
    }

    private JSONObject byId(Integer id) {
        load();
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getInteger("id").equals(id)) {
                return node;
            }
        }
        return null;
    }

    private JSONObject add(Integer parentId, String name, String type) {
        load();
        JSONObject node = new JSONObject(true);
        node.put("id", ++lastId);
        node.put("parentId", parentId);
        node.put("name", name);
        node.put("type", type);
        node.put("token", UUID.randomUUID().toString().replace("-", ""));
        nodes.add(node);
        save();
        return node;
    }

    private void load() {
        if (nodes != null) {
            return;
        }
        String setting = AppConfig.getProperty(DIR);
        dir = new File(setting == null || setting.trim().isEmpty() ? DEFAULT_DIR : setting.trim());
        File index = new File(dir, "nodes.json");
        try {
            nodes = index.isFile() ? JSON.parseArray(FileUtils.readFileToString(index, StandardCharsets.UTF_8)) : new JSONArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + index, e);
        }
        for (int i = 0; i < nodes.size(); i++) {
            lastId = Math.max(lastId, nodes.getJSONObject(i).getIntValue("id"));
        }
    }

    private void save() {
        File index = new File(dir, "nodes.json");
        try {
            FileUtils.writeStringToFile(index, JSON.toJSONString(nodes, true), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + index, e);
        }
    }
}
