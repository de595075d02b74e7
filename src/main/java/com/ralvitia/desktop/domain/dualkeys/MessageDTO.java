package com.ralvitia.desktop.domain.dualkeys;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Answer of the remote platform: its HTTP status and its text.
 */
@NoArgsConstructor
@AllArgsConstructor
public class MessageDTO {

  private Integer status;

  private String message;

  public Integer getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public void setStatus(final Integer status) {
    this.status = status;
  }

  public void setMessage(final String message) {
    this.message = message;
  }
}
