/*
 * Runs the service through its HTTP endpoints with the Envol server listening on a free local port
 * and storing under temp/envol, while the work folder is temp/travail. The dossier-1 chain goes
 * from temp/source to a descriptor, a tus upload, the descriptor posted and read back, a download
 * into temp/copie, then two checks of copie. Jobs are started and awaited through lancer.
 */
package com.ralvitia.desktop.domain.dossier_volumineux;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvitia.desktop.domain.dualkeys.MessageDTO;
import com.sun.net.httpserver.HttpServer;

import envol.EnvolStub;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Each job through the controller, against the Envol stand-in started in the same JVM. The upload
 * and download side tests run in order on one folder, each job on what the previous one left.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class DossierVolumineuxControllerTest {

  private static final String UUID_DOSSIER = "dossier-1";

  /**
   * Static, so one folder for the whole class: source, copie, travail and envol sit side by side
   * and outlive each test.
   */
  @TempDir
  static Path temp;

  static HttpServer envol;

  static String urlEnvol;

  @Autowired
  TestRestTemplate rest;

  @Autowired
  ObjectMapper objectMapper;

  @DynamicPropertySource
  static void proprietes(DynamicPropertyRegistry registry) {
    // A supplier, so temp is read when the context resolves the property, once JUnit has set it.
    registry.add("dossier-volumineux.repertoire-travail", () -> temp.resolve("travail").toString());
  }

  @BeforeAll
  static void demarrer() throws Exception {
    // Port 0 lets the stub take a free port, read back for urlEnvol.
    envol = EnvolStub.start(0, temp.resolve("envol"));
    urlEnvol = "http://localhost:" + envol.getAddress().getPort();
    Files.createDirectories(temp.resolve("source/sous"));
    Files.writeString(temp.resolve("source/a.txt"), "bonjour");
    // 7 bytes plus 300000 zero bytes: the 2 files and 300007 bytes the generation test expects.
    Files.write(temp.resolve("source/sous/b.bin"), new byte[300_000]);
  }

  @AfterAll
  static void arreter() {
    envol.stop(0);
  }

  @Test
  void pingAnswersWhetherEnvolListens() throws Exception {
    int portLibre;
    // The socket is closed before pinging, so the port was free a moment ago and nothing listens
    // on it.
    try (ServerSocket socket = new ServerSocket(0)) {
      portLibre = socket.getLocalPort();
    }
    assertThat(rest.getForObject("/dossier-volumineux/ping?urlEnvol={u}", Boolean.class, urlEnvol)).isTrue();
    assertThat(rest.getForObject("/dossier-volumineux/ping?urlEnvol={u}", Boolean.class,
        "http://localhost:" + portLibre)).isFalse();
  }

  @Test
  void logIsRecordedByEnvol() throws Exception {
    MessageDTO message = rest.postForObject("/dossier-volumineux/log",
        Map.of("uuid", "u", "urlEnvol", urlEnvol, "text", "un texte de log", "userIP", "1.2.3.4"), MessageDTO.class);
    assertThat(message.getStatus()).isEqualTo(200);
    // The stub appends each log body to envol.log.
    assertThat(Files.readString(temp.resolve("envol/envol.log"))).contains("un texte de log");
  }

  @Test
  void progressOfUnknownUuidIsEmpty() {
    // getProgress gives null for a uuid never started, which arrives as an empty body.
    assertThat(rest.getForEntity("/dossier-volumineux/progress?uuid=inconnu", String.class).getBody()).isNull();
  }

  @Test
  void generateOfMissingFolderEndsInError() throws Exception {
    // Uses its own uuid so the dossier-1 chain is not touched; without @Order it runs after the
    // ordered tests.
    ProgressAsyncTreatment progress = lancer("generate-descripteur", Map.of("uuid", "absent",
        "repertoireRacine", temp.resolve("absent").toString(), "urlEnvol", urlEnvol));
    assertThat(progress.getError()).isTrue();
    // One error, from executer rather than a file, whose cause names the missing path.
    assertThat(progress.getErrors()).singleElement().satisfies(e -> assertThat(e.getCause()).contains("absent"));
  }

  @Test
  @Order(1)
  void generateWritesDescriptorWithChecksums(CapturedOutput sortie) throws Exception {
    ProgressAsyncTreatment progress = lancer("generate-descripteur", Map.of("uuid", UUID_DOSSIER, "userIP", "1.2.3.4",
        "repertoireRacine", temp.resolve("source").toString(), "nomDossier", "Source", "urlEnvol", urlEnvol));
    assertThat(progress.getError()).isFalse();
    DescripteurDossierVolumineux descripteur = descripteurLocal();
    assertThat(descripteur.getEntete().getNombreFichiers()).isEqualTo(2);
    assertThat(descripteur.getEntete().getTaille()).isEqualTo(300_007L);
    // Root files and subfolders are separate lists, so index 0 here is a.txt.
    assertThat(descripteur.getRepertoireRacine().getFichiers().get(0).getChecksum())
        .isEqualTo(sha256(temp.resolve("source/a.txt")));
    FichierType b = descripteur.getRepertoireRacine().getRepertoires().get(0).getFichiers().get(0);
    // Relative folder path built from the separator, so this expects Unix's /.
    assertThat(b.getChemin()).isEqualTo("/sous/");
    assertThat(b.getChecksum()).isEqualTo(sha256(temp.resolve("source/sous/b.bin")));
    // The line logged on the async thread, named task-<n>, must carry the pf and org MDC values
    // set by the controller, which only the task decorator passes on.
    assertThat(sortie.getOut())
        .containsPattern("\\[task-\\d+\\] \\[pf=DOSSIER_VOLUMINEUX_UPLOAD org=" + UUID_DOSSIER + "\\]");
  }

  @Test
  @Order(2)
  void uploadSendsEveryFileWithTus() throws Exception {
    ProgressAsyncTreatment progress = lancer("upload", Map.of("uuid", UUID_DOSSIER,
        "repertoireRacine", temp.resolve("source").toString(), "urlEnvol", urlEnvol));
    assertThat(progress.getError()).isFalse();
    assertThat(progress.getCount()).isEqualTo(2);
    RepertoireType racine = descripteurLocal().getRepertoireRacine();
    FichierType b = racine.getRepertoires().get(0).getFichiers().get(0);
    // Rewritten by the upload job, the local descriptor now holds the end date.
    assertThat(b.getDateUploadFin()).isNotNull();
    assertThat(temp.resolve("envol").resolve(UUID_DOSSIER).resolve(b.getUuid()))
        .hasSameBinaryContentAs(temp.resolve("source/sous/b.bin"));
    assertThat(temp.resolve("envol").resolve(UUID_DOSSIER).resolve(racine.getFichiers().get(0).getUuid()))
        .hasContent("bonjour");
  }

  @Test
  @Order(3)
  void sendDescripteurPostsItToEnvol() throws Exception {
    MessageDTO message = rest.postForObject("/dossier-volumineux/send-descripteur",
        Map.of("uuid", UUID_DOSSIER, "urlEnvol", urlEnvol), MessageDTO.class);
    assertThat(message.getStatus()).isEqualTo(200);
    // Envol's copy must have the same text as the local descriptor.
    assertThat(temp.resolve("envol/" + UUID_DOSSIER + ".json"))
        .hasSameTextualContentAs(temp.resolve("travail/" + UUID_DOSSIER + ".json"));
    assertThat(rest.postForObject("/dossier-volumineux/send-descripteur",
        Map.of("uuid", "inconnu", "urlEnvol", urlEnvol), MessageDTO.class).getStatus()).isEqualTo(404);
  }

  @Test
  @Order(4)
  void descripteurReturnsEnteteHeldByEnvol() {
    // Read back from Envol, so this needs the descriptor posted by the previous test.
    Entete entete = rest.getForObject("/dossier-volumineux/descripteur/{id}?urlEnvol={u}", Entete.class,
        UUID_DOSSIER, urlEnvol);
    assertThat(entete.getNomDossier()).isEqualTo("Source");
    assertThat(entete.getNombreFichiers()).isEqualTo(2);
  }

  @Test
  @Order(5)
  void downloadRebuildsTheTree() throws Exception {
    // Rebuilds the tree from Envol's descriptor into temp/copie, which did not exist before.
    ProgressAsyncTreatment progress = lancer("download", Map.of("uuid", UUID_DOSSIER,
        "repertoireRacine", temp.resolve("copie").toString(), "urlEnvol", urlEnvol));
    assertThat(progress.getError()).isFalse();
    assertThat(temp.resolve("copie/a.txt")).hasContent("bonjour");
    assertThat(temp.resolve("copie/sous/b.bin")).hasSameBinaryContentAs(temp.resolve("source/sous/b.bin"));
  }

  @Test
  @Order(6)
  void digestReportsChangedFile() throws Exception {
    Map<String, String> requete = Map.of("uuid", UUID_DOSSIER,
        "repertoireRacine", temp.resolve("copie").toString(), "urlEnvol", urlEnvol);
    assertThat(lancer("digest-dossier", requete).getError()).isFalse();
    // Changing one file must give exactly one error, naming it, while a.txt still matches.
    Files.writeString(temp.resolve("copie/sous/b.bin"), "modifié");
    ProgressAsyncTreatment progress = lancer("digest-dossier", requete);
    assertThat(progress.getError()).isTrue();
    assertThat(progress.getErrors()).singleElement().satisfies(e -> assertThat(e.getNom()).isEqualTo("b.bin"));
  }

  /**
   * Starts a background job and follows its progress until it is over.
   */
  private ProgressAsyncTreatment lancer(String job, Map<String, String> requete) throws Exception {
    // The controller answers OK at once; the job itself runs on another thread.
    assertThat(rest.postForObject("/dossier-volumineux/" + job, requete, String.class)).isEqualTo("OK");
    // Polls every 200 ms for up to 100 tries, about 20 seconds; null means the job has not
    // published its progress yet.
    for (int essai = 0; essai < 100; essai++) {
      Thread.sleep(200);
      ProgressAsyncTreatment progress =
          rest.getForObject("/dossier-volumineux/progress?uuid={u}", ProgressAsyncTreatment.class, requete.get("uuid"));
      if (progress != null && progress.getFini()) {
        return progress;
      }
    }
    throw new AssertionError(job + " ne finit pas");
  }

  private DescripteurDossierVolumineux descripteurLocal() throws Exception {
    return objectMapper.readValue(temp.resolve("travail/" + UUID_DOSSIER + ".json").toFile(),
        DescripteurDossierVolumineux.class);
  }

  private static String sha256(Path fichier) throws Exception {
    // Same lowercase hex as the service, so the strings compare directly.
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(fichier)));
  }
}
