// Stand-in for the game's renderer and HUD: the road as flat quads, every object as a plain box,
// one camera per player and a line of text per viewport. No models, art or effects.
package edu.kit.valaris.view;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.BaseAppState;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Transform;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Tick;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.ItemProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shows the display side of the Ticker: the road, a box per object, a camera per player (split
 * screen for 2 to 4) and a HUD line per viewport.
 */
public class RaceView extends BaseAppState {

    private static final float ROAD_THICKNESS = 0.1f;
    private static final float MARGIN = 10f;
    private static final ColorRGBA GROUND = new ColorRGBA(0.2f, 0.35f, 0.2f, 1f);
    private static final ColorRGBA ROAD = new ColorRGBA(0.35f, 0.35f, 0.38f, 1f);
    private static final ColorRGBA CHECKPOINT = new ColorRGBA(0.85f, 0.85f, 0.85f, 1f);
    /** Viewport rectangles (left, right, bottom, top) for 1, 2 and 3 or 4 players. */
    private static final float[][][] LAYOUTS = {
        {{0, 1, 0, 1}},
        {{0, 1, 0.5f, 1}, {0, 1, 0, 0.5f}},
        {{0, 0.5f, 0.5f, 1}, {0.5f, 1, 0.5f, 1}, {0, 0.5f, 0, 0.5f}, {0.5f, 1, 0, 0.5f}},
    };

    private final IMapBody map;
    private final List<DynamicGameObject> players;
    private final Map<Long, Geometry> boxes = new HashMap<>();
    private final List<Camera> cameras = new ArrayList<>();
    private final List<BitmapText> texts = new ArrayList<>();
    private final Node objects = new Node("objects");
    private SimpleApplication app;
    private String results;

    /**
     * Creates the view.
     *
     * @param map the track
     * @param players the players' carts, one viewport each
     */
    public RaceView(IMapBody map, List<DynamicGameObject> players) {
        this.map = map;
        this.players = players;
    }

    /**
     * Shows the results in every viewport from now on.
     *
     * @param lines one line per cart in rank order
     */
    public void showResults(List<String> lines) {
        results = "Results\n" + String.join("\n", lines);
    }

    @Override
    protected void initialize(Application application) {
        app = (SimpleApplication) application;
        Iterator<RoadModelSegment> it = map.getRoad().iterator();
        while (it.hasNext()) {
            RoadModelSegment segment = it.next();
            Geometry quad = new Geometry("segment " + segment.getSegmentIndex(),
                    new Box(segment.getLength() / 2, ROAD_THICKNESS / 2, segment.getWidth() / 2));
            quad.setMaterial(material(map.getRoad().isCheckpoint(segment) ? CHECKPOINT : ROAD));
            Position middle = new Position(segment.getSegmentIndex(), new Vector2f(segment.getLength() / 2, 0));
            quad.setLocalTransform(map.calc3DTransform(middle, 0));
            quad.move(0, -ROAD_THICKNESS / 2, 0);
            app.getRootNode().attachChild(quad);
        }
        app.getRootNode().attachChild(objects);

        float[][] layout = LAYOUTS[Math.min(players.size(), 3) - 1];
        BitmapFont font = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
        for (int i = 0; i < players.size(); i++) {
            float[] rect = layout[i];
            Camera cam = i == 0 ? app.getCamera() : app.getCamera().clone();
            cam.setViewPort(rect[0], rect[1], rect[2], rect[3]);
            cam.setFrustumPerspective(60f, (rect[1] - rect[0]) * cam.getWidth()
                    / ((rect[3] - rect[2]) * cam.getHeight()), 0.5f, 2000f);
            ViewPort viewPort = i == 0 ? app.getViewPort()
                    : app.getRenderManager().createMainView("player " + (i + 1), cam);
            if (i > 0) {
                viewPort.setClearFlags(true, true, true);
                viewPort.attachScene(app.getRootNode());
            }
            viewPort.setBackgroundColor(GROUND);
            cameras.add(cam);

            BitmapText text = new BitmapText(font);
            text.setLocalTranslation(rect[0] * cam.getWidth() + MARGIN, rect[3] * cam.getHeight() - MARGIN, 0);
            app.getGuiNode().attachChild(text);
            texts.add(text);
        }
    }

    @Override
    public void update(float tpf) {
        Tick display = Ticker.getInstance().getDisplayBuffer();
        Set<Long> shown = new HashSet<>();
        Map<Long, DynamicGameObject> byId = new HashMap<>();
        GameProperty game = null;
        for (DynamicGameObject dgo : display.getDynamicGameObjects(true)) {
            byId.put(dgo.getId(), dgo);
            if (dgo.hasProperty(PropertyIndex.GAME_PROPERTY.getIndex())) {
                game = (GameProperty) dgo.getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
            }
            TransformProperty tp = (TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
            if (tp == null) {
                continue;
            }
            CameraProperty cp = (CameraProperty) dgo.getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex());
            if (cp != null && cp.getViewPort() >= 0 && cp.getViewPort() < cameras.size()) {
                Transform t = tp.getTransform();
                Camera cam = cameras.get(cp.getViewPort());
                cam.setLocation(t.getTranslation().add(t.getRotation().mult(cp.getPosition())));
                cam.lookAtDirection(t.getRotation().mult(cp.getDirection()), Vector3f.UNIT_Y);
            }
            if (display.getAssetPath(dgo) == null) {
                continue;
            }
            shown.add(dgo.getId());
            Geometry box = boxes.computeIfAbsent(dgo.getId(), id -> createBox(dgo, tp));
            float lift = ((Box) box.getMesh()).getYExtent();
            if (dgo.getType() == DynamicGameObjectType.HOMING_MISSILE) {
                lift += Config.getFloat(ConfigKey.MINGRAPHICS_MISSILE_FLY_HEIGHT);
            }
            box.setLocalTranslation(tp.getTransform().getTranslation().add(0, lift, 0));
            box.setLocalRotation(tp.getTransform().getRotation());
        }
        boxes.entrySet().removeIf(entry -> {
            if (!shown.contains(entry.getKey())) {
                entry.getValue().removeFromParent();
                return true;
            }
            return false;
        });
        for (int i = 0; i < texts.size(); i++) {
            texts.get(i).setText(hud(game, byId.get(players.get(i).getId())));
        }
    }

    private String hud(GameProperty game, DynamicGameObject cart) {
        if (results != null) {
            return results;
        }
        if (game == null || cart == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        GameProperty.GameState state = game.getGameState();
        if (state == GameProperty.GameState.Countdown || state == GameProperty.GameState.CountdownPaused) {
            text.append("Start in ").append(game.getCountdownTime()).append('\n');
        }
        RankingProperty ranking = (RankingProperty) cart.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex());
        VehicleProperty vehicle = (VehicleProperty) cart.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex());
        ItemProperty item = (ItemProperty) cart.getProperty(PropertyIndex.ITEM_PROPERTY.getIndex());
        text.append(String.format(Locale.ROOT, "Time %.1f s   Rank %d   Energy %d   Item %s", game.getTime(),
                ranking.getRanking(), vehicle.getEnergyLevel(), item == null ? "-" : item.getItemType()));
        if (state == GameProperty.GameState.Paused || state == GameProperty.GameState.CountdownPaused) {
            text.append("\nPAUSED");
        }
        return text.toString();
    }

    private Geometry createBox(DynamicGameObject dgo, TransformProperty tp) {
        ConfigKey height;
        ColorRGBA color;
        switch (dgo.getType()) {
            case VEHICLE:
                height = ConfigKey.MINGRAPHICS_VEHICLE_HEIGHT;
                color = ((VehicleProperty) dgo.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex())).getColor();
                break;
            case ITEM_BOX:
                height = ConfigKey.MINGRAPHICS_ITEMBOX_HEIGHT;
                color = ColorRGBA.Yellow;
                break;
            case HOMING_MISSILE:
                height = ConfigKey.MINGRAPHICS_MISSILE_HEIGHT;
                color = ColorRGBA.Red;
                break;
            case GRAVITATION_TRAP:
                height = ConfigKey.MINGRAPHICS_TRAP_HEIGHT;
                color = ColorRGBA.Magenta;
                break;
            default:
                height = ConfigKey.MINGRAPHICS_VEHICLE_HEIGHT;
                color = ColorRGBA.Orange;
                break;
        }
        Vector2f size = tp.getSize();
        Geometry box = new Geometry(dgo.getType() + " " + dgo.getId(),
                new Box(size.x / 2, Config.getFloat(height) / 2, size.y / 2));
        box.setMaterial(material(color));
        objects.attachChild(box);
        return box;
    }

    private Material material(ColorRGBA color) {
        Material material = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color);
        return material;
    }

    @Override
    protected void cleanup(Application application) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }
}
