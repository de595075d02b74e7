/*
 * Request body for the controller's send-descripteur endpoint. Its uuid becomes the MDC "org"
 * value before the service builds the returned MessageDTO. Fields are unvalidated strings.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

public class SendDescripteurRequest {

  private String uuid;

  private String urlEnvol;

  private String userIP;

  public String getUuid() {
    return uuid;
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

  public void setUrlEnvol(final String urlEnvol) {
    this.urlEnvol = urlEnvol;
  }

  public void setUserIP(final String userIP) {
    this.userIP = userIP;
  }
}
