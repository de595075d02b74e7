/*
 * Serializable pair of a header (Entete) and the root of a directory tree (RepertoireType), held
 * with plain getters and setters that do no checks, so either part may be null.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import java.io.Serializable;

public class DescripteurDossierVolumineux implements Serializable {

  protected Entete entete;

  /**
   * Root of the tree; each RepertoireType below it holds its own files and subdirectories.
   */
  protected RepertoireType repertoireRacine;

  public Entete getEntete() {
    return entete;
  }

  public void setEntete(Entete value) {
    this.entete = value;
  }

  public RepertoireType getRepertoireRacine() {
    return repertoireRacine;
  }

  public void setRepertoireRacine(RepertoireType value) {
    this.repertoireRacine = value;
  }
}
