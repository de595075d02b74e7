/*
 * Carries out the large-folder work against Envol, whose address comes with each request. Ping,
 * log, descriptor post and header read are synchronous calls; four @Async jobs describe a local
 * folder with SHA-256 checksums, upload its files by tus, download them into another folder, and
 * check local files against Envol's checksums. Each job goes through executer, which publishes a
 * new ProgressAsyncTreatment under the folder uuid for getProgress to poll. Upload reads the
 * descriptor that generation wrote to the work folder; download and check fetch the one
 * sendFichierDescripteur posted to Envol. A failing file is recorded and the walk goes on; any
 * other failure ends the job with one error.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvitia.desktop.domain.dualkeys.MessageDTO;

import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Work behind DossierVolumineuxController. Envol is reached at the urlEnvol of each request; the
 * descriptor files and the tus resume files are kept in the work folder; the progress of the latest
 * background job of each uuid is kept in memory.
 */
@Service
public class DossiersVolumineuxServices {

  private static final Logger log = LoggerFactory.getLogger(DossiersVolumineuxServices.class);

  private final Map<String, ProgressAsyncTreatment> progressions = new ConcurrentHashMap<>();

  private final RestTemplate restTemplate;

  private final ObjectMapper objectMapper;

  private final Path repertoireTravail;

  public DossiersVolumineuxServices(RestTemplateBuilder restTemplateBuilder, ObjectMapper objectMapper,
      @Value("${dossier-volumineux.repertoire-travail}") String repertoireTravail) {
    this.restTemplate = restTemplateBuilder.build();
    this.objectMapper = objectMapper;
    this.repertoireTravail = Paths.get(repertoireTravail);
  }

  public Boolean ping(String urlEnvol) {
    try {
      // A status outside 2xx makes RestTemplate's default error handler throw
      // HttpStatusCodeException, a RestClientException, so it ends as false just like an
      // unreachable host.
      return restTemplate.getForEntity(urlEnvol + "/ping", String.class).getStatusCode().is2xxSuccessful();
    } catch (RestClientException e) {
      log.warn("Envol ne répond pas à {} : {}", urlEnvol, e.getMessage());
      return false;
    }
  }

  public ResponseEntity<String> sendLog(LogRequest request) {
    return poster(request.getUrlEnvol() + "/log", request);
  }

  public MessageDTO getMessageDTO(ResponseEntity<String> reponse) {
    return new MessageDTO(reponse.getStatusCode().value(), reponse.getBody());
  }

  /**
   * Null for a uuid that no job has started.
   */
  public ProgressAsyncTreatment getProgress(String uuid) {
    return progressions.get(uuid);
  }

  public MessageDTO sendFichierDescripteur(SendDescripteurRequest request) {
    Path fichier = fichierDescripteur(request.getUuid());
    // Answers 404 locally, without calling Envol, when no descriptor was generated for this uuid.
    if (!Files.exists(fichier)) {
      return new MessageDTO(HttpStatus.NOT_FOUND.value(), "Aucun fichier descripteur pour " + request.getUuid());
    }
    HttpHeaders entetes = new HttpHeaders();
    entetes.setContentType(MediaType.APPLICATION_JSON);
    // The descriptor file's bytes become the body, posted to the /descripteur/<uuid> address that
    // descripteurEnvol reads back.
    return getMessageDTO(poster(request.getUrlEnvol() + "/descripteur/" + request.getUuid(),
        new HttpEntity<>(new FileSystemResource(fichier), entetes)));
  }

  public Entete getDescripteur(String sessionId, String urlEnvol) {
    return descripteurEnvol(sessionId, urlEnvol).getEntete();
  }

  @Async
  public void asyncGenerateFichierDescripteur(DossierVolumineuxGenerationRequest request) {
    executer(request.getUuid(), "Génération du descripteur", progress -> {
      DescripteurDossierVolumineux descripteur = new DescripteurDossierVolumineux();
      // Starting chemin at the separator makes every relative folder path begin and end with it,
      // e.g. "/sous/" for source/sous on Unix.
      descripteur.setRepertoireRacine(decrire(Paths.get(request.getRepertoireRacine()), File.separator, progress));
      // Count and size were summed by traiter as each checksum succeeded, so files whose hash
      // failed count in neither; the test's 7-byte and 300000-byte files give 2 and 300007.
      FolderStats stats = FolderStats.builder().size(progress.getSize()).count(progress.getCount().intValue()).build();
      Entete entete = new Entete();
      entete.setUuid(request.getUuid());
      entete.setNomDossier(request.getNomDossier());
      entete.setUserIP(request.getUserIP());
      entete.setTaille(stats.getSize());
      entete.setNombreFichiers(stats.getCount());
      descripteur.setEntete(entete);
      ecrire(request.getUuid(), descripteur);
    });
  }

  @Async
  public void asyncUpload(TusUploadRequest request) {
    executer(request.getUuid(), "Envoi du dossier", progress -> {
      // Reads the local descriptor, so generation must have run for this uuid; a missing file
      // fails the whole job before any upload.
      DescripteurDossierVolumineux descripteur =
          objectMapper.readValue(fichierDescripteur(request.getUuid()).toFile(), DescripteurDossierVolumineux.class);
      parcourir(progress, descripteur.getRepertoireRacine(), request.getRepertoireRacine(), (fichier, chemin) -> {
        // A failing file keeps its start date with no end date, since envoyer's exception skips
        // the next line and traiter records it.
        fichier.setDateUploadDebut(new Date());
        envoyer(new DossierVolumineuxDTO(request.getUrlEnvol(), fichier, request.getUuid(),
            repertoireTravail.resolve(fichier.getUuid() + ".tus").toString()), chemin);
        fichier.setDateUploadFin(new Date());
      });
      // Rewritten even when some files failed, so the upload dates reach the local descriptor.
      ecrire(request.getUuid(), descripteur);
    });
  }

  @Async
  public void asyncDownload(TusUploadRequest request) {
    // Takes the tree from Envol's descriptor, not the local one, and rebuilds it under the
    // request's repertoireRacine.
    executer(request.getUuid(), "Téléchargement du dossier", progress -> parcourir(progress,
        descripteurEnvol(request.getUuid(), request.getUrlEnvol()).getRepertoireRacine(),
        request.getRepertoireRacine(), (fichier, chemin) -> {
          Files.createDirectories(chemin.getParent());
          restTemplate.execute(request.getUrlEnvol() + "/files/" + request.getUuid() + "/" + fichier.getUuid(),
              HttpMethod.GET, null,
              reponse -> Files.copy(reponse.getBody(), chemin, StandardCopyOption.REPLACE_EXISTING));
        }));
  }

  @Async
  public void asyncGenerateHashDossier(HashRequest request) {
    executer(request.getUuid(), "Vérification du dossier", progress -> parcourir(progress,
        descripteurEnvol(request.getUuid(), request.getUrlEnvol()).getRepertoireRacine(),
        request.getRepertoireRacine(), (fichier, chemin) -> {
          // Hashes the local file and compares it with Envol's checksum; a null checksum, a
          // missing file or a mismatch each become one error for that file only.
          String checksum = sha256(chemin);
          if (!checksum.equals(fichier.getChecksum())) {
            throw new IllegalStateException("checksum " + checksum + " au lieu de " + fichier.getChecksum());
          }
        }));
  }

  private interface Etape {
    void executer(ProgressAsyncTreatment progress) throws Exception;
  }

  private interface Traitement {
    void traiter(FichierType fichier, Path chemin) throws Exception;
  }

  /**
   * Runs one background job of uuid with a new progress, which replaces the one of its previous job.
   */
  private void executer(String uuid, String libelle, Etape etape) {
    // Counters start at zero and errors go in a concurrent queue, since getProgress may serialise
    // the progress while the job adds to it.
    ProgressAsyncTreatment progress = ProgressAsyncTreatment.builder().errors(new ConcurrentLinkedQueue<>())
        .size(0L).count(0L).fini(false).error(false).build();
    // Published before the step runs, so polling can see the job; a second job with the same uuid
    // hides the first one's progress.
    progressions.put(uuid, progress);
    log.info("{} : début", libelle);
    try {
      etape.executer(progress);
    } catch (Exception e) {
      // Only failures outside a single file reach here, such as a missing root folder or
      // descriptor, so the event has no file fields.
      erreur(progress, libelle + " impossible", e, null);
    } finally {
      progress.setFini(true);
      log.info("{} : fin, {} fichiers, {} octets, erreur {}", libelle, progress.getCount(), progress.getSize(),
          progress.getError());
    }
  }

  private void parcourir(ProgressAsyncTreatment progress, RepertoireType repertoire, String racine,
      Traitement traitement) {
    // Files of a folder come before its subfolders; Paths.get joins racine, chemin and nom and
    // drops doubled separators, e.g. /tmp/copie + /sous/ + b.bin gives /tmp/copie/sous/b.bin.
    repertoire.getFichiers().forEach(fichier -> traiter(progress, fichier,
        Paths.get(racine, fichier.getChemin(), fichier.getNom()), traitement));
    repertoire.getRepertoires().forEach(sousRepertoire -> parcourir(progress, sousRepertoire, racine, traitement));
  }

  /**
   * Counts the file when its treatment succeeds; logs it in the progress when it fails, so that the
   * job goes on with the next one.
   */
  private void traiter(ProgressAsyncTreatment progress, FichierType fichier, Path chemin, Traitement traitement) {
    try {
      traitement.traiter(fichier, chemin);
      progress.setCount(progress.getCount() + 1);
      progress.setSize(progress.getSize() + Files.size(chemin));
    } catch (Exception e) {
      erreur(progress, "Échec sur le fichier " + chemin, e, fichier);
    }
  }

  /**
   * Builds the tree of a folder: a FichierType per file with its checksum, chemin being the path of
   * its folder relative to the root.
   */
  private RepertoireType decrire(Path dossier, String chemin, ProgressAsyncTreatment progress) throws IOException {
    RepertoireType repertoire = new RepertoireType();
    repertoire.setNom(dossier.toFile().getName());
    List<Path> enfants;
    // Files.list must be closed to release the directory handle; a missing folder throws here and
    // fails the job.
    try (Stream<Path> contenu = Files.list(dossier)) {
      enfants = contenu.sorted().toList();
    }
    for (Path enfant : enfants) {
      String nom = enfant.getFileName().toString();
      if (Files.isDirectory(enfant)) {
        repertoire.getRepertoires().add(decrire(enfant, chemin + nom + File.separator, progress));
      } else {
        FichierType fichier = new FichierType();
        fichier.setNom(nom);
        fichier.setChemin(chemin);
        // A fresh random uuid per file names it on Envol and names its .tus resume file, so
        // regenerating the descriptor gives new uuids.
        fichier.setUuid(UUID.randomUUID().toString());
        traiter(progress, fichier, enfant, (nouveau, source) -> nouveau.setChecksum(sha256(source)));
        // A file whose hash failed has no checksum and is left out of the tree, while its error
        // stays in the progress.
        if (fichier.getChecksum() != null) {
          repertoire.getFichiers().add(fichier);
        }
      }
    }
    return repertoire;
  }

  private void envoyer(DossierVolumineuxDTO dto, Path chemin) throws IOException, ProtocolException {
    TusClient client = new TusClient();
    client.setUploadCreationURL(new URL(dto.getUrlEnvol() + "/files"));
    TusUpload upload = new TusUpload(chemin.toFile());
    upload.setMetadata(Map.of("filename", dto.getFichier().getNom(), "dossier", dto.getUuid(),
        "fichier", dto.getFichier().getUuid()));
    Path reprise = Paths.get(dto.getResumeFilePath());
    TusUploader uploader;
    // With a saved URL the client resumes from the offset the server reports; otherwise it creates
    // the upload and saves its URL before sending any bytes, so an interrupted transfer can
    // resume.
    if (Files.exists(reprise)) {
      uploader = client.beginOrResumeUploadFromURL(upload, new URL(Files.readString(reprise)));
    } else {
      uploader = client.createUpload(upload);
      Files.writeString(reprise, uploader.getUploadURL().toString());
    }
    // uploadChunk returns -1 once the whole file is sent.
    while (uploader.uploadChunk() > -1) {
      log.debug("{} : {} octets envoyés", dto.getFichier().getNom(), uploader.getOffset());
    }
    uploader.finish();
  }

  private void erreur(ProgressAsyncTreatment progress, String message, Exception cause, FichierType fichier) {
    log.error("{} : {}", message, cause.toString());
    progress.setError(true);
    LogEvent.LogEventBuilder evenement = LogEvent.builder().status("ERROR").message(message)
        .cause(cause.toString()).date(new Date());
    if (fichier != null) {
      evenement.nom(fichier.getNom()).dossier(fichier.getChemin()).id(fichier.getUuid());
    }
    progress.getErrors().add(evenement.build());
  }

  private ResponseEntity<String> poster(String url, Object corps) {
    try {
      // Only status errors are converted; a connection failure still throws a RestClientException
      // to the caller.
      return restTemplate.postForEntity(url, corps, String.class);
    } catch (HttpStatusCodeException e) {
      return ResponseEntity.status(e.getStatusCode()).body(e.getResponseBodyAsString());
    }
  }

  private DescripteurDossierVolumineux descripteurEnvol(String uuid, String urlEnvol) {
    return restTemplate.getForObject(urlEnvol + "/descripteur/" + uuid, DescripteurDossierVolumineux.class);
  }

  private Path fichierDescripteur(String uuid) {
    return repertoireTravail.resolve(uuid + ".json");
  }

  private void ecrire(String uuid, DescripteurDossierVolumineux descripteur) throws IOException {
    Files.createDirectories(repertoireTravail);
    objectMapper.writeValue(fichierDescripteur(uuid).toFile(), descripteur);
    log.info("Descripteur écrit : {}", fichierDescripteur(uuid));
  }

  private static String sha256(Path chemin) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream entree = new DigestInputStream(Files.newInputStream(chemin), digest)) {
      // Streams the file through the digest instead of loading it whole; lowercase hex gives the
      // same form as the test's hash.
      entree.transferTo(OutputStream.nullOutputStream());
    }
    return HexFormat.of().formatHex(digest.digest());
  }
}
