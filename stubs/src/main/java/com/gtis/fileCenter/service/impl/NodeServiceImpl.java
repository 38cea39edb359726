// Stand-in for the file center's node service (not served by any registry): answers from the
// disk store (FileStore).
package com.gtis.fileCenter.service.impl;

import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;
import com.gtis.fileCenter.service.NodeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodeServiceImpl implements NodeService {
    @Autowired
    private FileStore fileStore;

    @Override
    public Space getWorkSpace(String name, boolean create) {
        return fileStore.getSpace(name, create);
    }

    @Override
    public Node getNode(Integer parentId, String name, boolean create) {
        return fileStore.getChild(parentId, name, create);
    }

    @Override
    public String getToken(Node node) {
        return fileStore.getToken(node.getId());
    }
}
