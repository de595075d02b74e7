/*
 * Total size and item count for a folder, both boxed and so null when the builder or no-args
 * constructor leaves them unset.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FolderStats {

  private Long size;

  private Integer count;

  public Long getSize() {
    return size;
  }

  public Integer getCount() {
    return count;
  }

  public void setSize(final Long size) {
    this.size = size;
  }

  public void setCount(final Integer count) {
    this.count = count;
  }
}
