/*
 * Request body shared by the controller's download and upload endpoints. Only the upload handler
 * copies uuid into the MDC "org" key. Both handlers pass the object to the service unchanged, and
 * nothing here validates its strings.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

public class TusUploadRequest {

  private String uuid;

  private String urlEnvol;

  private String repertoireRacine;

  private String userIP;

  public String getUuid() {
    return uuid;
  }

  public String getUrlEnvol() {
    return urlEnvol;
  }

  public String getRepertoireRacine() {
    return repertoireRacine;
  }

  public String getUserIP() {
    return userIP;
  }

  public void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  public void setUrlEnvol(final String urlEnvol) {
    this.urlEnvol = urlEnvol;
  }

  public void setRepertoireRacine(final String repertoireRacine) {
    this.repertoireRacine = repertoireRacine;
  }

  public void setUserIP(final String userIP) {
    this.userIP = userIP;
  }
}
