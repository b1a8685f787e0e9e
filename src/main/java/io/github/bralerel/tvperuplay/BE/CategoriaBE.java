/*
 * Holds one category entry read from the remote feed: a numeric id, a name, two image strings,
 * several text fields, a URL, two flags and an integer type. The full constructor and the setters
 * assign fields directly with no checks, so any field may stay null.
 */
package io.github.bralerel.tvperuplay.BE;

public class CategoriaBE {
    private Integer codCategoria;
    private String name;
    private String image;
    private String imagedetail;
    private String timespam;
    private String resume;
    private String changes;
    private String url;
    /**
     * Boolean wrappers, so an object made with the no-argument constructor returns null here until
     * set, and unboxing that null throws.
     */
    private Boolean available;
    private Boolean parental;
    /**
     * Kept as the raw integer from the feed; nothing in these classes interprets its values.
     */
    private Integer type;
    public CategoriaBE() {
    }

    /**
     * Argument order matches the field order above; CategoriaDAL depends on it when it copies a
     * filled object into a new one.
     */
    public CategoriaBE(Integer codCategoria, String name, String image, String imagedetail, String timespam, String resume, String changes, String url, Boolean available, Boolean parental, Integer type) {
        this.codCategoria = codCategoria;
        this.name = name;
        this.image = image;
        this.imagedetail = imagedetail;
        this.timespam = timespam;
        this.resume = resume;
        this.changes = changes;
        this.url = url;
        this.available = available;
        this.parental = parental;
        this.type = type;
    }

    public Integer getCodCategoria() {
        return codCategoria;
    }

    public void setCodCategoria(Integer codCategoria) {
        this.codCategoria = codCategoria;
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

    public String getImagedetail() {
        return imagedetail;
    }

    public void setImagedetail(String imagedetail) {
        this.imagedetail = imagedetail;
    }

    public String getTimespam() {
        return timespam;
    }

    public void setTimespam(String timespam) {
        this.timespam = timespam;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getChanges() {
        return changes;
    }

    public void setChanges(String changes) {
        this.changes = changes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getParental() {
        return parental;
    }

    public void setParental(Boolean parental) {
        this.parental = parental;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
