/*
 * Holds one channel's server fields as a plain mutable bean: each getter returns its field and
 * each setter assigns it, with no checks or conversion. The tests cast list and grid adapter items
 * to this type and read titulo, so the channel screens keep Channel objects as their rows.
 */
package com.valnovia.valnovia.model;

/** A channel as the server lists it. */
public class Channel {
    /**
     * The ints start at 0 until a setter runs, so a channel built without setters reports 0 for
     * its code, category, tipo and number.
     */
    private int codCanal, categoriaLiveId, tipo, number;
    /**
     * Every String field starts non-null, so a getter returns a usable string even if its setter
     * was never called. A setter given null stores null, since no setter checks its argument.
     */
    private String titulo = "", descripcion = "", urlCanal = "", ureproductor = "", refer = "", extencion = "",
            urlPage = "", contrasena = "", guiaId = "", logo = "";
    /**
     * Both flags start false until set.
     */
    private boolean favorito, bloqueada;

    public int getCodCanal() { return codCanal; }
    public void setCodCanal(int codCanal) { this.codCanal = codCanal; }
    public int getCategoriaLiveId() { return categoriaLiveId; }
    public void setCategoriaLiveId(int categoriaLiveId) { this.categoriaLiveId = categoriaLiveId; }
    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public String getUrlCanal() { return urlCanal; }
    public void setUrlCanal(String urlCanal) { this.urlCanal = urlCanal; }
    public String getUreproductor() { return ureproductor; }
    public void setUreproductor(String ureproductor) { this.ureproductor = ureproductor; }
    public String getRefer() { return refer; }
    public void setRefer(String refer) { this.refer = refer; }
    public String getExtencion() { return extencion; }
    public void setExtencion(String extencion) { this.extencion = extencion; }
    public String getUrlPage() { return urlPage; }
    public void setUrlPage(String urlPage) { this.urlPage = urlPage; }
    public String getContrasena() { return contrasena; }
    public void setContrasena(String contrasena) { this.contrasena = contrasena; }
    public String getGuiaId() { return guiaId; }
    public void setGuiaId(String guiaId) { this.guiaId = guiaId; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public boolean isFavorito() { return favorito; }
    public void setFavorito(boolean favorito) { this.favorito = favorito; }
    public boolean isBloqueada() { return bloqueada; }
    public void setBloqueada(boolean bloqueada) { this.bloqueada = bloqueada; }
}
