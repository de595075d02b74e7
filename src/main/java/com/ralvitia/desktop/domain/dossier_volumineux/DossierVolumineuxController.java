/*
 * REST entry point under the path "dossier-volumineux". It maps HTTP requests onto
 * DossiersVolumineuxServices, which does all the work. Each handler first writes the "pf" key into
 * the SLF4J MDC, naming the flow as download, upload or generic. Most handlers also write "org"
 * from the session id or the request uuid, so that log lines written during the service call carry
 * them. Download, hash, generation and upload requests answer with the fixed string "OK".
 * Descriptor, ping, log, progress and send-descriptor requests return whatever the service
 * produces.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import com.ralvitia.desktop.domain.dualkeys.MessageDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("dossier-volumineux")
@RestController
public class DossierVolumineuxController {

  private static final Logger log = LoggerFactory.getLogger(DossierVolumineuxController.class);

  private final DossiersVolumineuxServices dossiersVolumineuxServices;

  public DossierVolumineuxController(DossiersVolumineuxServices dossiersVolumineuxServices) {
    this.dossiersVolumineuxServices = dossiersVolumineuxServices;
  }

  /**
   * Returns the Entete the service builds for this session and urlEnvol; the session id from the
   * path also becomes the MDC "org" value.
   */
  @GetMapping("/descripteur/{sessionId}")
  public Entete getDescripteur(@PathVariable String sessionId, @RequestParam String urlEnvol
  ) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_DOWNLOAD");
    MDC.put("org", sessionId);
    return dossiersVolumineuxServices.getDescripteur(sessionId, urlEnvol);
  }

  /**
   * The reply is the constant "OK" once the service call returns; no download result travels back
   * in this response.
   */
  @PostMapping("/download")
  public String downloadFile(@RequestBody TusUploadRequest request) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_DOWNLOAD");
    dossiersVolumineuxServices.asyncDownload(request);
    return "OK";
  }

  /**
   * Same pattern as download: the request body goes to the service untouched and the response
   * carries only "OK".
   */
  @PostMapping("/digest-dossier")
  public String verifierDossier(@RequestBody HashRequest request) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_DOWNLOAD");
    dossiersVolumineuxServices.asyncGenerateHashDossier(request);
    return "OK";
  }

  /**
   * Returns the service's Boolean for the given urlEnvol unchanged.
   */
  @GetMapping("/ping")
  public Boolean ping(@RequestParam String urlEnvol) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX");
    return dossiersVolumineuxServices.ping(urlEnvol);
  }

  /**
   * The request uuid becomes the MDC "org" value before delegation; the generated descriptor is
   * not returned here.
   */
  @PostMapping("/generate-descripteur")
  public String generateFichierDescripteur(@RequestBody DossierVolumineuxGenerationRequest request) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_UPLOAD");
    MDC.put("org", request.getUuid());
    dossiersVolumineuxServices.asyncGenerateFichierDescripteur(request);
    return "OK";
  }

  @PostMapping("/upload")
  public String upload(@RequestBody TusUploadRequest upload) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_UPLOAD");
    MDC.put("org", upload.getUuid());
    dossiersVolumineuxServices.asyncUpload(upload);
    return "OK";
  }

  /**
   * Two service calls in order: sendLog produces a result, then getMessageDTO turns that result
   * into the returned MessageDTO.
   */
  @PostMapping("/log")
  public MessageDTO sendLog(@RequestBody LogRequest request) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX");
    MDC.put("org", request.getUuid());
    return dossiersVolumineuxServices.getMessageDTO(dossiersVolumineuxServices.sendLog(request));
  }

  /**
   * Returns the service's snapshot for this uuid, so a caller can read size, count, errors and the
   * finished flag between calls.
   */
  @GetMapping("/progress")
  public ProgressAsyncTreatment getProgress(@RequestParam String uuid) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX");
    MDC.put("org", uuid);
    return dossiersVolumineuxServices.getProgress(uuid);
  }

  @PostMapping("/send-descripteur")
  public MessageDTO sendFichierDescripteur(@RequestBody SendDescripteurRequest request) {
    MDC.put("pf", "DOSSIER_VOLUMINEUX_UPLOAD");
    MDC.put("org", request.getUuid());
    return dossiersVolumineuxServices.sendFichierDescripteur(request);
  }

}
