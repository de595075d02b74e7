/*
 * Request body for the controller's log endpoint. Its uuid becomes the MDC "org" value, and the
 * whole object goes to the service's sendLog. Fields are unvalidated strings.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

public class LogRequest {

  private String uuid;

  private String urlEnvol;

  private String text;

  private String userIP;

  public String getUuid() {
    return uuid;
  }

  public String getUrlEnvol() {
    return urlEnvol;
  }

  public String getText() {
    return text;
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

  public void setText(final String text) {
    this.text = text;
  }

  public void setUserIP(final String userIP) {
    this.userIP = userIP;
  }
}
