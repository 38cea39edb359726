// Stand-in for the file center's node service (not served by any registry).
package com.gtis.fileCenter.service;

import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;

public interface NodeService {

    /**
     * The work space of this name; made when missing and create is true, else null.
     */
    Space getWorkSpace(String name, boolean create);

    /**
     * The child of this name under the parent node; made when missing and create is true, else null.
     */
    Node getNode(Integer parentId, String name, boolean create);

    /**
     * The upload token of the node.
     */
    String getToken(Node node);
}
