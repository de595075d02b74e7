/*
 * One file entry in the descriptor tree, serialized by Jackson. Null or empty fields are left out
 * of the JSON by the NON_EMPTY rule. The state flags (synchroniser, present, erreur, envoyer,
 * verifier) and taille are @JsonIgnore, so they live only in memory and are never read from or
 * written to JSON. The two upload dates use one string pattern, in the field and on the setter
 * alike, so writing and reading agree.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class FichierType implements Serializable {

  protected String nom;

  /**
   * The quoted 'Z' is literal text, so the zone applied is the GMT+1 from timezone; for example,
   * 10:00 UTC is written as "...T11:00:00.000Z".
   */
  @JsonFormat(
    shape = JsonFormat.Shape.STRING,
    pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    timezone = "GMT+1"
  )
  protected Date dateUploadDebut;

  @JsonFormat(
    shape = JsonFormat.Shape.STRING,
    pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    timezone = "GMT+1"
  )
  protected Date dateUploadFin;

  protected String checksum;

  protected String uuid;

  /**
   * Defaults to the platform separator, "\" on Windows and "/" elsewhere, so a fresh entry points
   * at the root.
   */
  protected String chemin = File.separator;

  @JsonIgnore
  protected boolean synchroniser = false;

  @JsonIgnore
  protected boolean present = false;

  @JsonIgnore
  protected boolean erreur = false;

  @JsonIgnore
  protected boolean envoyer = false;

  @JsonIgnore
  protected boolean verifier = false;

  /**
   * A boxed Long starting at 0L; setTaille can still store null, so callers that unbox it must
   * allow for that.
   */
  @JsonIgnore
  protected Long taille = 0L;

  public String getNom() {
    return nom;
  }

  public Date getDateUploadDebut() {
    return dateUploadDebut;
  }

  public Date getDateUploadFin() {
    return dateUploadFin;
  }

  public String getChecksum() {
    return checksum;
  }

  public String getUuid() {
    return uuid;
  }

  public String getChemin() {
    return chemin;
  }

  public boolean isSynchroniser() {
    return synchroniser;
  }

  public boolean isPresent() {
    return present;
  }

  public boolean isErreur() {
    return erreur;
  }

  public boolean isEnvoyer() {
    return envoyer;
  }

  public boolean isVerifier() {
    return verifier;
  }

  public Long getTaille() {
    return taille;
  }

  public void setNom(final String nom) {
    this.nom = nom;
  }

  /**
   * Repeats the field's format so that parsing accepts exactly the pattern used when writing.
   */
  @JsonFormat(
    shape = JsonFormat.Shape.STRING,
    pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    timezone = "GMT+1"
  )
  public void setDateUploadDebut(final Date dateUploadDebut) {
    this.dateUploadDebut = dateUploadDebut;
  }

  @JsonFormat(
    shape = JsonFormat.Shape.STRING,
    pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    timezone = "GMT+1"
  )
  public void setDateUploadFin(final Date dateUploadFin) {
    this.dateUploadFin = dateUploadFin;
  }

  public void setChecksum(final String checksum) {
    this.checksum = checksum;
  }

  public void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  public void setChemin(final String chemin) {
    this.chemin = chemin;
  }

  @JsonIgnore
  public void setSynchroniser(final boolean synchroniser) {
    this.synchroniser = synchroniser;
  }

  @JsonIgnore
  public void setPresent(final boolean present) {
    this.present = present;
  }

  @JsonIgnore
  public void setErreur(final boolean erreur) {
    this.erreur = erreur;
  }

  @JsonIgnore
  public void setEnvoyer(final boolean envoyer) {
    this.envoyer = envoyer;
  }

  @JsonIgnore
  public void setVerifier(final boolean verifier) {
    this.verifier = verifier;
  }

  @JsonIgnore
  public void setTaille(final Long taille) {
    this.taille = taille;
  }
}
