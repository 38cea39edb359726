package cn.syvatec.leas.entity;

/**
 * A generated document (Word or Excel) to be sent as a download: a file name and its bytes.
 */
public class Document {

    private String name;

    private byte[] content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
