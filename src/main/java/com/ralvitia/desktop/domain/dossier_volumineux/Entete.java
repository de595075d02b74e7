package com.ralvitia.desktop.domain.dossier_volumineux;

import java.io.Serializable;

/**
 * Header of a descriptor: the folder's uuid and name, the user's IP, its total size in bytes and
 * its file count.
 */
public class Entete implements Serializable {

  protected String uuid;

  protected String nomDossier;

  protected String userIP;

  protected Long taille;

  protected Integer nombreFichiers;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String value) {
    this.uuid = value;
  }

  public String getNomDossier() {
    return nomDossier;
  }

  public void setNomDossier(String value) {
    this.nomDossier = value;
  }

  public String getUserIP() {
    return userIP;
  }

  public void setUserIP(String value) {
    this.userIP = value;
  }

  public Long getTaille() {
    return taille;
  }

  public void setTaille(Long value) {
    this.taille = value;
  }

  public Integer getNombreFichiers() {
    return nombreFichiers;
  }

  public void setNombreFichiers(Integer value) {
    this.nombreFichiers = value;
  }
}
