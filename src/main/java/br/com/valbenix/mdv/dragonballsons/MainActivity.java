/*
 * A soundboard screen. onCreate builds one row per title from carregarBotoes, and the row index
 * links each title to the raw resource "som" plus that index. Tapping a row's main button plays
 * the sound through the one shared MediaPlayer field, which the play button then pauses or
 * resumes; btnPlay's background shows the current state. Tapping the transparent button laid over
 * the row copies the sound to external storage and offers to share it or set it as ringtone or
 * notification. The seek bar sets the music stream volume through audioManager.
 */
package br.com.valbenix.mdv.dragonballsons;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    //configurações do volume
    AudioManager audioManager;
    /**
     * Runs from 0 to the music stream's maximum volume index, so a progress value is itself a
     * volume index.
     */
    SeekBar sdbVolume;
    //controle
    private MediaPlayer mediaPlayer;
    /**
     * Its background doubles as the playback indicator: btnstop while a sound plays, btnplay after
     * a pause. Both the row buttons and its own listener switch it.
     */
    Button btnPlay;

    //modo de exibição de sons da aplicação
    String[] listaBotoes;
    /**
     * carregarBotoes fills exactly indexes 0 to 82. A larger value would leave null titles at the
     * end, and a smaller one would throw ArrayIndexOutOfBoundsException while filling.
     */
    private int iTotal = 83;

    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because the banner is added to publicidadeLayout from the
        // inflated layout.
        carregarPublicidade();

        // Must be set before the seek bar setup below, which reads the stream's maximum and
        // current volume through it.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        //instanciando o botão de informações
        Button btnInfo = findViewById(R.id.main_btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SobreActivity.class));
            }
        });

        //configurações do volume
        sdbVolume = findViewById(R.id.sdbVolume);
        // The maximum is set before the progress so the current volume is read on the stream's own
        // scale. For example, with max 15 and volume 7 the thumb sits near the middle.
        sdbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Set before the listener is attached, so this initial value does not write the volume
        // back.
        sdbVolume.setProgress(getValueVolume());
        sdbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies every progress change, whether or not it came from the user, straight to
                // the music stream.
                AlterarVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a row has been tapped, since the player is only created
                // there.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnplay));
                    } else {
                        mediaPlayer.start();
                        btnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnstop));
                    }
                }
            }
        });


        // One params object is shared by every row's main button: full width, 120 pixels high,
        // 4-pixel side and bottom margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
        layoutParams.setMargins(4, 0, 4, 4);

        LinearLayout linearLayout = findViewById(R.id.layoutPrincipal);
        listaBotoes = carregarBotoes();
        // Index i is the single key tying the row's title, both buttons' tags and the raw resource
        // name together.
        for (int i = 0; i < listaBotoes.length; i++) {

            // No position rules are given, so both buttons sit at this layout's top-left corner
            // and the share button overlaps the left end of the main button.
            RelativeLayout rLayout = new RelativeLayout(this);

            Button btnImagem = new Button(this);
            btnImagem.setLayoutParams(layoutParams);
            btnImagem.setBackgroundResource(R.drawable.fundo_botao);
            btnImagem.setGravity(Gravity.CENTER);
            btnImagem.setTextColor(Color.WHITE);
            // The 140-pixel side padding keeps the centred title clear of the overlapping share
            // button at the left.
            btnImagem.setPadding(140, 0, 140, 0);
            btnImagem.setText(listaBotoes[i]);
            // The tag holds the Integer index. String concatenation turns it into the resource
            // name, for example index 5 gives "som5".
            btnImagem.setTag(i);
            btnImagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Looks the sound up by name in res/raw at tap time, so the raw files must
                        // be named som0 to som82 to match the rows.
                        int resId = getResources().getIdentifier("som" + view.getTag(), "raw", getPackageName());
                        // The previous player is stopped and released before a new one is made.
                        // Only one sound plays at a time, and tapping another row cuts the current
                        // one off.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(MainActivity.this, resId);
                        mediaPlayer.start();

                        // Shows the stop icon so the play button's next tap pauses this new sound.
                        btnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnstop));
                    } catch (Exception e) {
                    }
                }
            });

            // Added after the main button, so it is drawn on top and receives taps on the left end
            // of the row.
            Button btnCompartilhar = new Button(this);
            btnCompartilhar.setWidth(80);
            btnCompartilhar.setHeight(112);
            btnCompartilhar.setBackgroundColor(Color.TRANSPARENT);
            btnCompartilhar.setPadding(4, 8, 140, 0);
            btnCompartilhar.setTag(i);
            btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int resId = getResources().getIdentifier("som" + view.getTag(), "raw", getPackageName());
                    // The base name such as "som5" is passed without an extension; ".mp3" is
                    // appended when the file is copied.
                    menuCompartilhar(view, resId, "som" + view.getTag());
                }
            });

            rLayout.addView(btnImagem);
            rLayout.addView(btnCompartilhar);
            linearLayout.addView(rLayout);

        }
    }

    @Override
    protected void onDestroy() {
        // The player is released with the screen, so no sound outlives it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private int getValueVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void AlterarVolume(int iValor) {
        // FLAG_ALLOW_RINGER_MODES lets the system change ringer mode while the volume is adjusted.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iValor, AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    //menu para compartilhar o audio
    private void menuCompartilhar(View view, int id, final String nomeArquivo) {
        // Steps run in order: storage permission, which stops this tap if missing, then the
        // settings-access checks, which do not stop it, then the copy, then the dialog.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                // The request answers later, so the sound is copied on the next tap, once storage
                // access is granted.
                return;
            }

            // Unlike the storage check, a missing grant here only triggers the request and the
            // method carries on.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 0);
            }

            // From Android 6.0 on, writing system settings needs the user to allow it on the
            // system screen, opened here for this package with request code 200. The copy and
            // dialog still follow behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName())), 200);
                }
            }

            // The file is rewritten on every tap. A null path means the copy failed, and no dialog
            // is shown.
            final String sPathArquivo = copyFiletoExternalStorage(id, nomeArquivo + ".mp3");
            if (sPathArquivo == null) {
                return;
            }
            // The position of each label is the item index the switch below receives.
            final CharSequence[] items = {"Compartilhar", "Definir como toque", "Definir como notificação"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Compartilhar");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Index 0 shares, 1 sets the ringtone, and any other index, here only 2, sets
                    // the notification sound.
                    switch (item) {
                        case 0:
                            compartilhar(sPathArquivo);
                            break;
                        case 1:
                            addRingtone(sPathArquivo, true);
                            break;
                        default:
                            addRingtone(sPathArquivo, false);
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Registers the file in MediaStore and makes it the default ringtone when bToque is true, or the
     * default notification sound when it is false.
     */
    private void addRingtone(String filePath, boolean bToque) {
        File arquivo = new File(filePath);

        ContentValues values = new ContentValues();
        // MediaStore points at the copied file through its absolute path; title and artist both
        // carry the app name.
        values.put(MediaStore.MediaColumns.DATA, arquivo.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, this.getResources().getString(R.string.app_name));
        values.put(MediaStore.MediaColumns.SIZE, arquivo.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, this.getResources().getString(R.string.app_name));

        if (bToque)
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        else
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

        // Picks the MediaStore audio table, internal or external, that matches where the path
        // lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(arquivo.getAbsolutePath());

        // Setting the default throws without system settings access; it is caught so the app
        // stays open.
        try {
            // Any earlier row for the same path is deleted first, so choosing the same sound twice
            // leaves a single entry.
            this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{arquivo.getAbsolutePath()});
            // The URI of the new row is what becomes the system default below.
            Uri newUri = this.getContentResolver().insert(uri, values);

            if (bToque) {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            }
        } catch (Exception ex) {
        }
    }

    private void compartilhar(String sPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/mp3");
            // Other apps read the file through the app's FileProvider.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(sPath)));
            // Without this flag the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser lets the user pick the receiving app each time instead of using a
            // remembered default.
            startActivity(Intent.createChooser(intent, "Compartilhar"));
        } catch (Exception ex) {
        }
    }


    /**
     * Copies a raw resource to a folder named after the package on external storage, for example
     * <root>/<package>/som5.mp3. When the copy throws, the exception is printed and null is
     * returned.
     */
    private String copyFiletoExternalStorage(int id, String nomeArquivo) {
        // Builds a string path such as <root>/<package>/ from the external storage root and the
        // package name.
        String pathSdCard = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/";
        String nomeArquivoCompleto = pathSdCard + nomeArquivo;

        try {
            File destino = new File(pathSdCard);
            if (!destino.exists()) {
                // mkdirs also creates any missing parent folders.
                destino.mkdirs();
            }
            // Opening the stream truncates an existing file, so a re-shared sound is written over
            // rather than appended.
            FileOutputStream out = new FileOutputStream(nomeArquivoCompleto);
            InputStream in = getResources().openRawResource(id);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte sound
                // is written as 1024, 1024 and 452 bytes.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // The streams are closed even when a read or write throws, and that exception then
                // reaches the outer catch and yields null.
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return nomeArquivoCompleto;
    }

    private void carregarPublicidade() {
        // The SDK is initialised with the app ID before the banner makes its first request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // SMART_BANNER picks a banner height that suits the screen and spans its width.
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layoutPubli = findViewById(R.id.publicidadeLayout);
        layoutPubli.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is sent right away; the banner fills in when the ad arrives.
        adView.loadAd(adRequest);
    }

    private String[] carregarBotoes() {
        // The index of each title is the number in its sound's resource name, so entry 19 plays
        // som19.
        String[] botoes = new String[iTotal];

        botoes[0] = "Antes só - Mestre Kame";
        botoes[1] = "Refrão: Chala Head Chala";
        botoes[2] = "Coração puro - Vegeta";
        botoes[3] = "De onde saiu esse idiota - Cell";
        botoes[4] = "Duvido - Tenshinhan";
        botoes[5] = "É um idiota - Cell";
        botoes[6] = "Encher o saco - Vegeta";
        botoes[7] = "Então cala a boca - Vegeta";
        botoes[8] = "Esse cara é xarope - Goku";
        botoes[9] = "Eu sou mais forte que você - Goku";
        botoes[10] = "Outro mundo - Goku";
        botoes[11] = "Final Flash - Vegeta";
        botoes[12] = "Força a ficar mais forte - Goku";
        botoes[13] = "Força Furia Vamos lá lets go";
        botoes[14] = "Você é um fracassado - Goku";
        botoes[15] = "Gracinha com minha Bulma - Vegeta";
        botoes[16] = "Antipático - Goku";
        botoes[17] = "Kaioken - Goku";
        botoes[18] = "Kakaroto imbecil - Vegeta";
        botoes[19] = "Kamehameha - Goku Adulto";
        botoes[20] = "Kamehameha - Goku Criança";
        botoes[21] = "Kamiccolo Sama - Goku";
        botoes[22] = "Levantem as mão - Vegeta";
        botoes[23] = "Makankosappo - Piccolo";
        botoes[24] = "Malditas barratas - Cell";
        botoes[25] = "É mais de 8000 - Vegeta";
        botoes[26] = "Mulher imbecil - Piccolo";
        botoes[27] = "Mulheres duronas - Goku";
        botoes[28] = "Não fale comigo desse jeito - Vegeta";
        botoes[29] = "Não me amole - Vegeta";
        botoes[30] = "Eu não me importo - Vegeta";
        botoes[31] = "Ninguem é mais que forte que eu - Cell";
        botoes[32] = "Oferecer a esposa dos outros - Vegeta";
        botoes[33] = "Goku leva uma pedrada - Goku";
        botoes[34] = "Piccolo não mudou nada - Goku";
        botoes[35] = "É um pobre coitado - Vegeta";
        botoes[36] = "Porque esta me olhando - Vegeta";
        botoes[37] = "Posso bater nela - Yajirobe";
        botoes[38] = "Que vá para o inferno - Vegeta";
        botoes[39] = "Seu anão carreca - Nº18";
        botoes[40] = "Tirar o cavalo da chuva - Nº18";
        botoes[41] = "Vão para casa tomar leite - Vegeta";
        botoes[42] = "Você é insolente - Freeza";
        botoes[43] = "Você é o melhor - Vegeta";
        botoes[44] = "Você é um idiota - Vegeta";
        botoes[45] = "Você ficou Minha Bulma - Goku";
        botoes[46] = "Sem nariz - Goku";
        botoes[47] = "Vovozinho - Goku";
        botoes[48] = "Vou te comer - Narrador";
        botoes[49] = "Vou te comer - Majin Boo";
        botoes[50] = "Agora eu estou zangado - Bills";
        botoes[51] = "Goku crinaça comendo";
        botoes[52] = "Como ousa bater na Bulma - Vegeta";
        botoes[53] = "É muito divertido - Zen-Oh";
        botoes[54] = "Eu não pertenço a você - Whis";
        botoes[55] = "Fica quieto - Zen-Oh";
        botoes[56] = "Hakai de Bills x Zamasu";
        botoes[57] = "Morrendo de fome - Goku";
        botoes[58] = "Não passam de insetos - Cell";
        botoes[59] = "Não quero insetos - Vegeta";
        botoes[60] = "O que que é isso - Whis";
        botoes[61] = "Que maravilha - Whis";
        botoes[62] = "Seu verme - Vegeta";
        botoes[63] = "Tão deliciosos - Whis";
        botoes[64] = "To zuando - Zen-Oh";
        botoes[65] = "Você é um inseto - Vegeta";
        botoes[66] = "Oi eu sou o Goku - Goku";
        botoes[67] = "Cha La Head Cha La";
        botoes[68] = "Teletransporte - Goku";
        botoes[69] = "Meu coração é pura maldade - Vegeta";
        botoes[70] = "Música de ação/luta";
        botoes[71] = "Pan perigosa - Guil";
        botoes[72] = "Kamehameha - Gohan";
        botoes[73] = "Kamehameha - Goku";
        botoes[74] = "Fnal Flash - Vegeta";
        botoes[75] = "Uhm - Zeno Sama";
        botoes[76] = "Over 9000";
        botoes[77] = "Ki do Super Saiyan 1";
        botoes[78] = "Ki do Super Saiyan 2";
        botoes[79] = "Ki do Super Saiyan 3";
        botoes[80] = "Ki do Super Saiyan God";
        botoes[81] = "Ki do Super Saiyan Blue";
        botoes[82] = "Ki do Super Saiyan Blue + Kaio-Ken";

        return botoes;
    }

}
