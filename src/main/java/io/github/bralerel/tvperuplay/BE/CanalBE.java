/*
 * Holds one channel as the loaders build it: an id, a display name, an image string, two flags and
 * the stream sources it can be played from. It only stores values, so callers either fill it
 * through setters or build it in one step with the full constructor.
 */
package io.github.bralerel.tvperuplay.BE;

import java.util.List;

public class CanalBE {
    private Integer codCanal;
    private String name;
    private String image;
    private Boolean available;
    /**
     * Boxed Boolean, so it is null until set; CanalDAL puts channels with a false value here into
     * its separate hidden list.
     */
    private Boolean required;
    /**
     * Kept by reference: the full constructor and setStreams store the caller's list itself, not a
     * copy.
     */
    private List<StreamBE> streams;

    public CanalBE() {
    }

    public CanalBE(Integer codCanal, String name, String image, Boolean available, Boolean required, List<StreamBE> streams) {
        this.codCanal = codCanal;
        this.name = name;
        this.image = image;
        this.available = available;
        this.required = required;
        this.streams = streams;
    }

    public Integer getCodCanal() {
        return codCanal;
    }

    public void setCodCanal(Integer codCanal) {
        this.codCanal = codCanal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public List<StreamBE> getStreams() {
        return streams;
    }

    public void setStreams(List<StreamBE> streams) {
        this.streams = streams;
    }
}
