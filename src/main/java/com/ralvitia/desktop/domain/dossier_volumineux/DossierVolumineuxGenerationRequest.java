/*
 * Request body for the controller's generate-descripteur endpoint, which copies uuid into the MDC
 * "org" key. The fields are plain strings with no validation. Lombok's all-args constructor takes
 * them in declaration order: uuid, userIP, repertoireRacine, nomDossier, urlEnvol.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class DossierVolumineuxGenerationRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private String uuid;

  private String userIP;

  /**
   * A path string here, unlike the RepertoireType tree of the same name in the descriptor.
   */
  private String repertoireRacine;

  private String nomDossier;

  private String urlEnvol;

  public String getUuid() {
    return uuid;
  }

  public String getUserIP() {
    return userIP;
  }

  public String getRepertoireRacine() {
    return repertoireRacine;
  }

  public String getNomDossier() {
    return nomDossier;
  }

  public String getUrlEnvol() {
    return urlEnvol;
  }

  public void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  public void setUserIP(final String userIP) {
    this.userIP = userIP;
  }

  public void setRepertoireRacine(final String repertoireRacine) {
    this.repertoireRacine = repertoireRacine;
  }

  public void setNomDossier(final String nomDossier) {
    this.nomDossier = nomDossier;
  }

  public void setUrlEnvol(final String urlEnvol) {
    this.urlEnvol = urlEnvol;
  }
}
