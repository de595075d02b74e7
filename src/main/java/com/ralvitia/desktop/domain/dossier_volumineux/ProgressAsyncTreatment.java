/*
 * Progress snapshot returned by the controller's progress endpoint. Because every field is a boxed
 * type or a Queue, anything left out of the builder stays null rather than false or zero.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import java.util.Queue;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProgressAsyncTreatment {

  /**
   * Held by reference, so entries added to the queue after this object is built also show up in
   * getErrors.
   */
  private Queue<LogEvent> errors;

  private Long size;

  private Boolean fini;

  private Boolean error;

  private Long count;

  public Queue<LogEvent> getErrors() {
    return errors;
  }

  public Long getSize() {
    return size;
  }

  public Boolean getFini() {
    return fini;
  }

  public Boolean getError() {
    return error;
  }

  public Long getCount() {
    return count;
  }

  public void setErrors(final Queue<LogEvent> errors) {
    this.errors = errors;
  }

  public void setSize(final Long size) {
    this.size = size;
  }

  public void setFini(final Boolean fini) {
    this.fini = fini;
  }

  public void setError(final Boolean error) {
    this.error = error;
  }

  public void setCount(final Long count) {
    this.count = count;
  }
}
