/*
 * Serializable bundle of a target URL, one file entry, a uuid and a resume file path, with plain
 * accessors. Lombok's all-args constructor takes the fields in declaration order: urlEnvol,
 * fichier, uuid, resumeFilePath.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class DossierVolumineuxDTO implements Serializable {
  private static final long serialVersionUID = 1L;

  private String urlEnvol;

  /**
   * Held by reference; changes made through the FichierType are visible to every holder.
   */
  private FichierType fichier;

  private String uuid;

  private String resumeFilePath;

  public String getUrlEnvol() {
    return urlEnvol;
  }

  public FichierType getFichier() {
    return fichier;
  }

  public String getUuid() {
    return uuid;
  }

  public String getResumeFilePath() {
    return resumeFilePath;
  }

  public void setUrlEnvol(final String urlEnvol) {
    this.urlEnvol = urlEnvol;
  }

  public void setFichier(final FichierType fichier) {
    this.fichier = fichier;
  }

  public void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  public void setResumeFilePath(final String resumeFilePath) {
    this.resumeFilePath = resumeFilePath;
  }
}
