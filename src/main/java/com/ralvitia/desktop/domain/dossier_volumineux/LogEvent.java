/*
 * One log or error entry, as queued in ProgressAsyncTreatment.errors. Lombok's builder goes
 * through the all-args constructor, so fields not set on the builder stay null, and the no-args
 * constructor serves deserialization. All fields are plain values with no checks.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LogEvent {

  private String status;

  private String message;

  private String cause;

  private String nom;

  private String dossier;

  private String id;

  private String icon;

  /**
   * A mutable Date kept by reference, so the getter hands back the same instance the setter
   * received.
   */
  private Date date;

  public String getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public String getCause() {
    return cause;
  }

  public String getNom() {
    return nom;
  }

  public String getDossier() {
    return dossier;
  }

  public String getId() {
    return id;
  }

  public String getIcon() {
    return icon;
  }

  public Date getDate() {
    return date;
  }

  public void setStatus(final String status) {
    this.status = status;
  }

  public void setMessage(final String message) {
    this.message = message;
  }

  public void setCause(final String cause) {
    this.cause = cause;
  }

  public void setNom(final String nom) {
    this.nom = nom;
  }

  public void setDossier(final String dossier) {
    this.dossier = dossier;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setIcon(final String icon) {
    this.icon = icon;
  }

  public void setDate(final Date date) {
    this.date = date;
  }
}
