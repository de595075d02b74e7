/*
 * Stand-in for the Envol server, the remote platform of the large-folder transfers: a small
 * JDK-only HTTP server that does the work of the calls the desktop service makes, and nothing more.
 * Start: java stubs/envol/EnvolStub.java PORT FOLDER
 */
package envol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class EnvolStub {

  public static void main(String[] args) throws IOException {
    HttpServer serveur = start(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("Envol stand-in listening on port " + serveur.getAddress().getPort());
  }

  /**
   * Serves on localhost:port (0 for a free one), keeping everything it receives in dossier.
   */
  public static HttpServer start(int port, Path dossier) throws IOException {
    Files.createDirectories(dossier);
    Map<Path, String> longueurs = new ConcurrentHashMap<>();
    HttpServer serveur = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    serveur.createContext("/ping", echange -> repondre(echange, 200, "pong"));
    serveur.createContext("/log", echange -> {
      Files.write(dossier.resolve("envol.log"), (texte(echange) + "\n").getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      repondre(echange, 200, "Log enregistré");
    });
    serveur.createContext("/descripteur/", echange -> {
      Path fichier = dossier.resolve(segments(echange)[2] + ".json");
      if (echange.getRequestMethod().equals("POST")) {
        Files.write(fichier, echange.getRequestBody().readAllBytes());
        repondre(echange, 200, "Descripteur enregistré");
      } else if (Files.exists(fichier)) {
        echange.getResponseHeaders().add("Content-Type", "application/json");
        repondre(echange, 200, Files.readAllBytes(fichier));
      } else {
        repondre(echange, 404, "Descripteur inconnu");
      }
    });
    serveur.createContext("/files", echange -> tus(echange, dossier, longueurs));
    serveur.setExecutor(Executors.newCachedThreadPool());
    serveur.start();
    return serveur;
  }

  /**
   * tus 1.0.0 core: POST creates, HEAD gives the offset, PATCH appends, GET returns the bytes.
   */
  private static void tus(HttpExchange echange, Path dossier, Map<Path, String> longueurs) throws IOException {
    String methode = echange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
    methode = methode == null ? echange.getRequestMethod() : methode;
    String[] segments = segments(echange);
    // This stub never reads the client's Tus-Resumable header, while a tus 1.0.0 server answers
    // 412 Precondition Failed to a version it does not support.
    echange.getResponseHeaders().add("Tus-Resumable", "1.0.0");
    if (segments.length == 2 && methode.equals("POST")) {
      Map<String, String> metadata = new HashMap<>();
      for (String paire : String.valueOf(echange.getRequestHeaders().getFirst("Upload-Metadata")).split(",")) {
        String[] cleValeur = paire.trim().split(" ");
        if (cleValeur.length == 2) {
          metadata.put(cleValeur[0], new String(Base64.getDecoder().decode(cleValeur[1]), StandardCharsets.UTF_8));
        }
      }
      String longueur = echange.getRequestHeaders().getFirst("Upload-Length");
      if (longueur == null || metadata.get("dossier") == null || metadata.get("fichier") == null) {
        repondre(echange, 400, "Upload-Length et Upload-Metadata (dossier, fichier) attendus");
        return;
      }
      Path fichier = dossier.resolve(metadata.get("dossier")).resolve(metadata.get("fichier"));
      Files.createDirectories(fichier.getParent());
      Files.write(fichier, new byte[0]);
      longueurs.put(fichier, longueur);
      echange.getResponseHeaders().add("Location", "/files/" + metadata.get("dossier") + "/" + metadata.get("fichier"));
      repondre(echange, 201, "");
      return;
    }
    Path fichier = segments.length == 4 ? dossier.resolve(segments[2]).resolve(segments[3]) : null;
    if (fichier == null || !Files.exists(fichier)) {
      repondre(echange, 404, "Upload inconnu");
    } else if (methode.equals("GET")) {
      repondre(echange, 200, Files.readAllBytes(fichier));
    } else if (methode.equals("HEAD")) {
      echange.getResponseHeaders().add("Upload-Offset", String.valueOf(Files.size(fichier)));
      echange.getResponseHeaders().add("Upload-Length", longueurs.getOrDefault(fichier, ""));
      echange.getResponseHeaders().add("Cache-Control", "no-store");
      repondre(echange, 200, "");
    } else if (methode.equals("PATCH")) {
      // PATCH here checks only Upload-Offset; the Content-Type is ignored, where tus 1.0.0 expects
      // application/offset+octet-stream and a 415 answer otherwise.
      if (!String.valueOf(Files.size(fichier)).equals(echange.getRequestHeaders().getFirst("Upload-Offset"))) {
        repondre(echange, 409, "Upload-Offset différent de " + Files.size(fichier));
        return;
      }
      try (OutputStream sortie = Files.newOutputStream(fichier, StandardOpenOption.APPEND)) {
        echange.getRequestBody().transferTo(sortie);
      }
      echange.getResponseHeaders().add("Upload-Offset", String.valueOf(Files.size(fichier)));
      repondre(echange, 204, "");
    } else {
      // OPTIONS ends here with 405, or 404 on /files, where a tus 1.0.0 server answers it with its
      // Tus-Version.
      repondre(echange, 405, methode);
    }
  }

  private static String[] segments(HttpExchange echange) {
    return echange.getRequestURI().getPath().split("/");
  }

  private static String texte(HttpExchange echange) throws IOException {
    return new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  private static void repondre(HttpExchange echange, int status, String texte) throws IOException {
    repondre(echange, status, texte.getBytes(StandardCharsets.UTF_8));
  }

  private static void repondre(HttpExchange echange, int status, byte[] corps) throws IOException {
    echange.sendResponseHeaders(status, corps.length == 0 ? -1 : corps.length);
    echange.getResponseBody().write(corps);
    echange.close();
  }
}
