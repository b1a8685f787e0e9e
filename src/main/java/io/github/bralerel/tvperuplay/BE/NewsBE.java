/*
 * Holds one news item: an id, a title, a description, a flag and a link. NewDAL fills it through
 * the setters and sets codNew to the item's index in the feed, so the id is unique only within one
 * load.
 */
package io.github.bralerel.tvperuplay.BE;

public class NewsBE {
    private Integer codNew;
    private String title;
    private String descripcion;
    /**
     * Read by NewDAL as a JSON boolean, unlike the entities' other flags, which are compared to
     * the integer 1.
     */
    private Boolean button;
    private String link;

    public NewsBE() {
    }

    public NewsBE(Integer codNew, String title, String descripcion, Boolean button, String link) {
        this.codNew = codNew;
        this.title = title;
        this.descripcion = descripcion;
        this.button = button;
        this.link = link;
    }

    public Integer getCodNew() {
        return codNew;
    }

    public void setCodNew(Integer codNew) {
        this.codNew = codNew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Boolean getButton() {
        return button;
    }

    public void setButton(Boolean button) {
        this.button = button;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
