/*
 * Directory node in the descriptor: a name, its files and its child directories, nested to any
 * depth. With NON_EMPTY, empty lists are left out of the JSON.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class RepertoireType implements Serializable {

  protected String nom;

  protected List<FichierType> fichiers;

  protected List<RepertoireType> repertoires;

  /**
   * Creates the list on first access, so callers can add to it without a null check; after
   * setFichiers(null) the next call replaces the null with a new list.
   */
  public List<FichierType> getFichiers() {
    if (fichiers == null) {
      fichiers = new ArrayList<>();
    }
    return this.fichiers;
  }

  /**
   * Same lazy creation as getFichiers, for the child directories.
   */
  public List<RepertoireType> getRepertoires() {
    if (repertoires == null) {
      repertoires = new ArrayList<>();
    }
    return this.repertoires;
  }

  public String getNom() {
    return nom;
  }

  public void setNom(String value) {
    this.nom = value;
  }

  public void setFichiers(List<FichierType> fichiers) {
    this.fichiers = fichiers;
  }

  public void setRepertoires(List<RepertoireType> repertoires) {
    this.repertoires = repertoires;
  }
}
