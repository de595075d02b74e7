/*
 * Request body for the controller's digest-dossier endpoint, passed to the service unchanged.
 * Jackson fills it through the implicit no-args constructor and the setters. Every field may
 * arrive null, since nothing here validates them.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

public class HashRequest {

  private String uuid;

  private String repertoireRacine;

  private String urlEnvol;

  private String userIP;

  public String getUuid() {
    return uuid;
  }

  public String getRepertoireRacine() {
    return repertoireRacine;
  }

  public String getUrlEnvol() {
    return urlEnvol;
  }

  public String getUserIP() {
    return userIP;
  }

  public void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  public void setRepertoireRacine(final String repertoireRacine) {
    this.repertoireRacine = repertoireRacine;
  }

  public void setUrlEnvol(final String urlEnvol) {
    this.urlEnvol = urlEnvol;
  }

  public void setUserIP(final String userIP) {
    this.userIP = userIP;
  }
}
